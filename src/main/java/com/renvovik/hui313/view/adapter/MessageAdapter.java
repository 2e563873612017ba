/*
 * Fills message list rows with a title, the content, a formatted creation time and a tag image
 * chosen by message type. prepareItemView stores the row views in fields, and convert then writes
 * to those fields, so it depends on prepareItemView having run first. When no row field can be
 * filled from the data, convert sets an empty or transparent value so a reused row shows nothing
 * stale.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Message;
import com.renvovik.hui313.utils.DateUtils;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.Date;
import java.util.List;

/**
 * 消息列表的数据适配器
 */

public class MessageAdapter extends BaseRecyclerAdapter<Message> {

    private TextView timeText;
    private TextView titleText;
    private TextView contentText;
    private ImageView tagIcon;

    public MessageAdapter(Context context, List<Message> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.view_list_item_message;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int viewType) {
        timeText = holder.getView(R.id.txt_time);
        titleText = holder.getView(R.id.txt_title);
        contentText = holder.getView(R.id.txt_desc);
        tagIcon = holder.getView(R.id.img_tag);
    }

    @Override
    protected void convert(BaseViewHolder holder, Message entity, int position) {
        titleText.setText(entity.getTitle());
        contentText.setText(entity.getContent());

        // When the creation time cannot be parsed into a Date, the time field is set to empty text
        // so that a recycled row does not keep a previous message's time.
        Date date = DateUtils.parseDate(entity.getCreateTime());
        if (date != null){
            // The pattern places year, month and day with Chinese unit characters before a 24-hour
            // hour and minute.
            timeText.setText(DateUtils.format(date.getTime(),"yyyy年MM月dd日 HH:mm"));
        }else {
            timeText.setText("");
        }
        // Types 1, 2 and 3 map to mes_tg_1, mes_tg_3 and mes_tg_2 respectively, so 2 and 3 map
        // crosswise. Any other type sets a transparent background colour, which replaces a
        // drawable left on a recycled row.
        switch (entity.getMessageType()){
            case 1:
                tagIcon.setBackgroundResource(R.drawable.mes_tg_1);
                break;
            case 2:
                tagIcon.setBackgroundResource(R.drawable.mes_tg_3);
                break;
            case 3:
                tagIcon.setBackgroundResource(R.drawable.mes_tg_2);
                break;
            default:
                tagIcon.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                break;
        }
    }
}
