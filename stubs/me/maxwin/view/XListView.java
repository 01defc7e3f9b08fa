/*
 * Replacement for me.maxwin.view.XListView, which no registry serves: a ListView with a refresh
 * header always at position 0 (so item positions start at 1) and a load-more footer once
 * setPullLoadEnable(true). A tap on the header stands for the pull-down, a tap on the footer for
 * the pull-up.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListViewListener;
    private final TextView mHeaderView;
    private final TextView mFooterView;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderView = bar(context, "下拉刷新");
        mHeaderView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnablePullRefresh && mListViewListener != null) {
                    mHeaderView.setText("正在刷新...");
                    mListViewListener.onRefresh();
                }
            }
        });
        addHeaderView(mHeaderView, null, false);
        mFooterView = bar(context, "查看更多");
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnablePullLoad && mListViewListener != null) {
                    mFooterView.setText("正在加载...");
                    mListViewListener.onLoadMore();
                }
            }
        });
    }

    private static TextView bar(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        view.setText(text);
        return view;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        if (enable && !mEnablePullLoad) {
            addFooterView(mFooterView, null, false);
        } else if (!enable && mEnablePullLoad) {
            removeFooterView(mFooterView);
        }
        mEnablePullLoad = enable;
    }

    public void stopRefresh() {
        mHeaderView.setText("下拉刷新");
    }

    public void stopLoadMore() {
        mFooterView.setText("查看更多");
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }
}
