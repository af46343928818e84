/*
 * Converts JSON replies into SelfCenterInfo values with Gson, either as a list or as one unwrapped
 * object.
 */
package com.melritec.bnm.vo.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melritec.bnm.vo.SelfCenterInfo;

import java.util.List;

public class SelfCenterInfoDao {

    public List<SelfCenterInfo> getSelfCenterInfoList(String returnString){
        String source = returnString.trim();
        Gson gson = new Gson();
        List<SelfCenterInfo> selfCenterInfoList = gson.fromJson(source, new TypeToken<List<SelfCenterInfo>>(){}.getType());
        return selfCenterInfoList;
    }

    public SelfCenterInfo getSelfCenterInfo(String returnString){
        String source = returnString.trim();
        // Removing one character from each end assumes the reply is a single-element array like
        // [{...}]; the second trim drops spaces left inside the brackets.
        source = source.substring(1,source.length() - 1).trim();
        Gson gson = new Gson();
        SelfCenterInfo selfCenterInfo = gson.fromJson(source,SelfCenterInfo.class);
        return selfCenterInfo;
    }
}
