/*
 * Reads User data from JSON text with Gson, either as a list or as one object unwrapped from
 * surrounding brackets.
 */
package com.melritec.bnm.vo.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melritec.bnm.vo.User;

import java.util.List;

public class UserDao {

    public List<User> getUserList(String returnString){
        Gson gson = new Gson();
        // The whole string is parsed as a JSON array, and no brackets are stripped here, unlike in
        // getUser.
        List<User> userList = gson.fromJson(returnString,new TypeToken<List<User>>(){}.getType());
        return userList;
    }

    public User getUser(String returnString){
        String source = returnString.trim();
        source = source.substring(1,source.length() -1).trim();
        Gson gson = new Gson();
        User user = gson.fromJson(source,User.class);
        return user;
    }

}
