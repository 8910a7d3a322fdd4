/*
 * Shows a list of SelectOption entries in a dialog without a title and reports the tapped position
 * back to the caller. The three-argument constructor stores the options, the caller's listener and
 * the icon flag. onCreateView passes them to SelectDialogFragmentAdapter along with an inner
 * listener that forwards each item tap to IOnSelectCompleteListener.onSelected. When the fragment
 * is rebuilt through the empty constructor, options is null, so onCreateView dismisses the
 * fragment instead of drawing it.
 */
package com.dalvadex.bpo.act.selection;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.model.selection.SelectOption;

import java.util.List;

/**
 * 通用选择对话框
 */
public class SelectDialogFragment extends DialogFragment {
    private List<SelectOption> options;
    private IOnSelectCompleteListener onSelectCompleteListener;//需要监听的接口对象
    private boolean beIcon;
    private ListView listView;
    private SelectDialogFragmentAdapter selectAdapter;

    /**
     * 系统重建时用；选项和监听已丢失，对话框随即关闭
     */
    public SelectDialogFragment() {
    }

    public SelectDialogFragment(List<SelectOption> options, IOnSelectCompleteListener onSelectCompleteListener, boolean beIcon) {
        this.options = options;
        this.onSelectCompleteListener = onSelectCompleteListener;
        this.beIcon = beIcon;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null list means the fragment came from the no-argument constructor. Showing the dialog
        // is switched off before dismissing, so no dialog is shown around the null view returned
        // here.
        if (options == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return null;
        }
        // 设置无标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.act_select_option, container);
        listView = (ListView) view.findViewById(R.id.lv_select_list);
        // The adapter calls back through OnSelectItemListener, which passes the position on
        // unchanged to the caller's listener.
        selectAdapter = new SelectDialogFragmentAdapter(getActivity(), options, new OnSelectItemListener(), beIcon);
        listView.setAdapter(selectAdapter);
        selectAdapter.notifyDataSetChanged();
        return view;
    }

    class OnSelectItemListener implements SelectDialogFragmentAdapter.IOnSelectItemListener {
        @Override
        public void onSelectItem(int pos) {
            // The dialog is not closed here, so any dismissal after a choice is up to the caller's
            // onSelected.
            onSelectCompleteListener.onSelected(pos);
        }
    }

    /**
     * 选择某一项后更新数据接口
     */
    public interface IOnSelectCompleteListener {
        void onSelected(int pos);
    }
}
