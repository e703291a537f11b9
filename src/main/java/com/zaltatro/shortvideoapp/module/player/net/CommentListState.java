/*
 * Keeps paging state for a comment list: a loading flag, a page number starting at 0, a page size
 * of 20, flags for more data and refresh, and the loaded comments.
 */
package com.zaltatro.shortvideoapp.module.player.net;

import com.zaltatro.shortvideoapp.module.player.entity.SVComment;

import java.util.ArrayList;
import java.util.List;

public class CommentListState {


    private boolean isLoading=false;
    private int pageNum=0;
    private boolean hasMore=true;
    private int pageSize = 20;
    private boolean canRefresh=true;
    private List<SVComment> commentList = new ArrayList<>();
}
