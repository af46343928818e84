/*
 * Parses JSON text with Gson into Comment objects, either a whole array as a list or a single
 * object wrapped in brackets.
 */
package com.melritec.bnm.vo.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melritec.bnm.vo.Comment;

import java.util.List;

public class CommentDao {
    public List<Comment> getCommentList(String returnString){
        String source = returnString.trim();
        Gson gson = new Gson();
        List<Comment> commentList = gson.fromJson(source, new TypeToken<List<Comment>>(){}.getType());
        return commentList;
    }

    public Comment getComment(String returnString){
        String source = returnString.trim();
        // Strips the outer brackets, so "[{...}]" becomes "{...}"; if fewer than two characters
        // remain after trimming, substring throws.
        source = source.substring(1,source.length()-1).trim();
        Gson gson = new Gson();
        Comment comment = gson.fromJson(source, Comment.class);
        return comment;
    }
}
