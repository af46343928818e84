/*
 * Parses JSON text with Gson into NicePhoto objects, either a full array as a list or one object
 * taken from a one-element array.
 */
package com.melritec.bnm.vo.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melritec.bnm.vo.NicePhoto;

import java.util.List;

public class NicePhotoDao {

    public List<NicePhoto> getNicePhotoList(String returnString){
        String source = returnString.trim();
        Gson gson = new Gson();
        // The anonymous TypeToken subclass carries the List<NicePhoto> element type past erasure,
        // so Gson builds NicePhoto items.
        List<NicePhoto> nicePhotoList = gson.fromJson(source,new TypeToken<List<NicePhoto>>(){}.getType());
        return nicePhotoList;
    }

    public NicePhoto getNicePhoto(String returnString){
        String source = returnString.trim();
        source = source.substring(1,source.length()-1).trim();
        Gson gson = new Gson();
        NicePhoto nicePhoto = gson.fromJson(source,NicePhoto.class);
        return nicePhoto;
    }
}
