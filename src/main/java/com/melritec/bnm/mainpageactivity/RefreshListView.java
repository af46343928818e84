/*
 * A ListView with a pull-down header and a load-more footer. Both are hidden by a negative top
 * padding equal to their measured height. A touch gesture that starts at the top drags the header
 * into view, and releasing it with the header fully shown starts a refresh. Scrolling the last row
 * into view shows the footer and asks for more rows. Each busy state lasts until the owner calls
 * hideHeaderView or hideFooterView, and both paths report through the single OnRefreshListener.
 */
package com.melritec.bnm.mainpageactivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melritec.bnm.R;

/**
 * 下拉刷新、滑到底部加载更多的ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private View headerView;
	private View footerView;
	private TextView headerState_tv;
	private int headerHeight;
	private int footerHeight;
	private float downY = -1;// 在列表顶部按下时的位置，-1表示不在顶部
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private boolean atBottom = false;// 最后一行是否在屏幕上
	private OnRefreshListener onRefreshListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = LayoutInflater.from(context).inflate(R.layout.listview_header, null);
		headerState_tv = (TextView) headerView.findViewById(R.id.tv_listview_header_state);
		// measure(0, 0) passes unspecified specs, so the view reports its natural height before
		// any layout; that height becomes the negative padding that keeps it out of sight.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(headerView);

		footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerHeight, 0, 0);
		addFooterView(footerView);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (getFirstVisiblePosition() == 0 && !isRefreshing) ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && ev.getY() > downY) {
				// The header moves half as far as the finger: with headerHeight 100, a 150px drag
				// gives 75 - 100 = -25, so it is still partly hidden; a 200px drag reaches 0, and
				// the text switches to release.
				int paddingTop = (int) (ev.getY() - downY) / 2 - headerHeight;
				headerView.setPadding(0, paddingTop, 0, 0);
				headerState_tv.setText(paddingTop >= 0 ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			// A refresh starts only when the gesture began at the top and the header is fully
			// shown. Otherwise the header snaps back, unless a refresh already in progress is
			// keeping it open.
			if (downY >= 0 && headerView.getPaddingTop() >= 0) {
				isRefreshing = true;
				headerView.setPadding(0, 0, 0, 0);
				headerState_tv.setText("正在刷新...");
				// The header and isRefreshing stay in this state until hideHeaderView is called.
				onRefreshListener.onDownPullRefresh();
			} else if (!isRefreshing) {
				headerView.setPadding(0, -headerHeight, 0, 0);
			}
			downY = -1;
			break;
		}
		// Always passes the event on, so normal scrolling and clicks keep working alongside the
		// pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount <= getHeaderViewsCount() + getFooterViewsCount()) {
			return;// 还没有数据
		}
		// 最后一行滑进屏幕时加载更多，停在底部时不重复加载
		boolean reached = firstVisibleItem + visibleItemCount >= totalItemCount;
		// With 20 rows plus header and footer, the total is 22. With first 15 and 7 visible, 15 +
		// 7 = 22, so the footer row counts as reached.
		if (reached && !atBottom && !isLoadingMore && !isRefreshing) {
			isLoadingMore = true;
			footerView.setPadding(0, 0, 0, 0);
			onRefreshListener.onLoadingMore();
		}
		// Keeping the last state makes loading fire once per arrival at the bottom; the list must
		// scroll up and back down to fire again.
		atBottom = reached;
	}

	public void hideHeaderView() {
		headerView.setPadding(0, -headerHeight, 0, 0);
		headerState_tv.setText("下拉刷新");
		isRefreshing = false;
	}

	/**
	 * Meant to be called after new rows are in; clearing isLoadingMore lets the next arrival at
	 * the bottom load again.
	 */
	public void hideFooterView() {
		footerView.setPadding(0, -footerHeight, 0, 0);
		isLoadingMore = false;
	}
}
