/*
 * Turns each SelectOption into a row that shows its value text, with a divider line under every
 * row except the last. Rows are recycled through a SelectItemHolder stored in the view tag. Each
 * bind installs a fresh click listener on the row container, which reports its position to the
 * IOnSelectItemListener given at construction. The icon view is set to GONE on every bind.
 */
package com.dalvadex.bpo.act.selection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.model.selection.SelectOption;

import java.util.List;

/**
 * 通用选择对话框适配器
 */
public class SelectDialogFragmentAdapter extends BaseAdapter
{
     private Context mContext;
     private List<SelectOption> options;
     private IOnSelectItemListener onSelectItemListener;
     private boolean beIcon;

    public SelectDialogFragmentAdapter(Context mContext,
                                       List<SelectOption> options,
                                       IOnSelectItemListener onSelectItemListener,
                                       boolean beIcon)
    {
        this.mContext = mContext;
        this.options = options;
        this.onSelectItemListener = onSelectItemListener;
        this.beIcon = beIcon;
    }

    @Override
    public int getCount()
    {
        // The list is used as passed in, so it must not be null, and changes to it appear only
        // after notifyDataSetChanged.
        return options.size();
    }

    @Override
    public Object getItem(int position)
    {
        return options.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position is also the id, so an id stays with an option only while the list order
        // does not change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	SelectItemHolder holder=null;
    	// A new row is inflated and its child views are looked up once. Recycled rows reuse the
    	// holder kept in their tag.
    	if(convertView == null)
    	{
    		holder=new SelectItemHolder();
    		convertView = LayoutInflater.from(mContext).inflate(R.layout.act_select_option_item, null);
    		
    		holder.ll_item_id = (LinearLayout)convertView.findViewById(R.id.ll_item_id);
    		holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
    		holder.tv_val = (TextView) convertView.findViewById(R.id.tv_val);
    		holder.view_line = convertView.findViewById(R.id.view_line);
    		convertView.setTag(holder);
    	}else
    	{
    		holder=(SelectItemHolder) convertView.getTag();
    	}

        final SelectOption option = options.get(position);

        // This is set on every bind, so new and recycled rows alike show no icon.
        holder.iv_icon.setVisibility(View.GONE);
        holder.tv_val.setText(option.getVal());
        
        // The listener captures this bind's position. Replacing it on each bind stops a recycled
        // row from reporting the position it had before.
        holder.ll_item_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	onSelectItemListener.onSelectItem(position);
            }
        });
        // Only the last row hides its divider. The VISIBLE branch is needed because a recycled
        // former last row would otherwise stay hidden. With 3 options, positions 0 and 1 show the
        // line and position 2 hides it.
        if(options.size()>0&& position==options.size()-1){
        	holder.view_line.setVisibility(View.GONE);
        }else{
        	holder.view_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public interface IOnSelectItemListener {
        /**
         * 选择每一项的回调
         * @param pos
         */
        void onSelectItem(int pos);
    }

    /**
     * Caches the four child views of one row so getView skips findViewById on recycled rows.
     */
    class  SelectItemHolder 
    {
    	private LinearLayout ll_item_id;
		private ImageView iv_icon;
		private TextView tv_val;
		private View view_line;
	}
  
}
