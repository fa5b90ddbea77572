/*
 * Builds badge rows in one of two layouts picked by viewType. Type 1 shows icon, name, reward and
 * description inline. Type 2 shows an icon and a count, and while the icon is pressed it floats a
 * detail popup beside it. A single PopupWindow and its detail view are created once in the
 * constructor and shared by every row. Each press refills the popup's texts and shows it, and
 * release or cancel hides it.
 */
package com.melmerix.tank.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melmerix.tank.R;
import com.melmerix.tank.model.Badget;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.ViewUtils;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.TankTextView;

import java.util.List;

/**
 * //弹窗适配器
 */

public class BadgeAdapter extends BaseAdapter {

    private Context context;
    private List<Badget> badges;
    private View detailView;
    private int viewType;
    /**
     * Created once over detailView at wrap-content size. Every row's touch listener reuses and
     * repositions this same window, so only one detail popup is shown at a time.
     */
    private final PopupWindow popupWindow;

    public BadgeAdapter(Context context, List<Badget> badges,int viewType) {
        super();
        this.context = context;
        this.badges = badges;
        this.viewType=viewType;
        detailView = LayoutInflater.from(context).inflate(R.layout.item_badget_detail, null);
        // measure(0, 0) passes an unspecified spec, so the view is measured at its natural content
        // size.
        detailView.measure(0, 0);
        popupWindow = new PopupWindow(detailView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int getCount() {
        // Row count follows the badges list passed in, which is held by reference.
        return badges.size();
    }

    @Override
    public Object getItem(int position) {
        return badges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View getView(final int i, View convertView, ViewGroup parent) {
        // Any viewType other than 1 or 2 builds nothing and returns convertView as given.
        if(viewType==1){//如果是查看奖章界面
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_show_badget_regard, parent,false);
            }
            ImageView icon= ViewUtils.findView(convertView, R.id.item_badget_icon);
            TankTextView name= ViewUtils.findView(convertView, R.id.item_badget_name);
            TankTextView regardNum= ViewUtils.findView(convertView, R.id.item_badget_regardnum);
            TankTextView description= ViewUtils.findView(convertView, R.id.item_badget_descr);
            icon.setImageResource(badges.get(i).getIcon());
            name.setText(badges.get(i).getName());
            // Reward label from resources with the gold amount appended directly.
            regardNum.setText(context.getResources().getString(R.string.BudgeList_reward)+badges.get(i).getRegardGold());
            description.setText(badges.get(i).getDescription());
        } else if(viewType==2){//如果是查看新奖章列表
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_media_list, parent,false);
            }
            final View finalConvertView = convertView;
            final CustomImageView imageView = ViewUtils.findView(convertView, R.id.item_media_list_imag);
            TextView number= ViewUtils.findView(convertView, R.id.item_media_list_number);
            imageView.setImage(badges.get(i).getIcon());
            // Appending an empty string selects the CharSequence overload of setText. Passing the
            // int alone would be read as a string resource id.
            number.setText(badges.get(i).getNum()+"");
            // Returning true consumes the press, so the move, up and cancel events of the same
            // gesture are delivered to this listener as well.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View source, MotionEvent event) {

                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            TankTextView name= (TankTextView) detailView.findViewById(R.id.item_badget_name);
                            TankTextView regardNum= (TankTextView) detailView.findViewById(R.id.item_badget_regardnum);
                            TankTextView description= (TankTextView) detailView.findViewById(R.id.item_badget_descr);
                            //获取到自定义view的宽度，已经动态设置过高，popup直接全包裹设置

                            int viewWidth=imageView.getWidth();
                            //位置
                            int[] location = new int[2];
                            imageView.getLocationOnScreen(location);
                            int locationY = location[1];

                            // Fills the shared detail view with this row's badge just before
                            // showing it, so the popup describes the icon being pressed.
                            name.setText(badges.get(i).getName());
                            regardNum.setText("+"+badges.get(i).getRegardGold());
                            description.setText(badges.get(i).getDescription());
                            int viewx;
                            // Re-measured after the texts change so the width matches the new
                            // content. That width is needed to place the popup left of the icon.
                            popupWindow.getContentView().measure(0, 0);
                            int popWindowWidth = popupWindow.getContentView().getMeasuredWidth();
                            Logger.logInfo("popWindowWidth:"+popWindowWidth);
                            // Positions 2, 3, 6 and 7 open the popup at the icon's left edge minus
                            // the popup width, e.g. icon at x 500 with popup width 300 gives x
                            // 200. Other positions open at the icon's right edge, e.g. x 100 plus
                            // width 80 gives 180. The popup's top lines up with the icon's top.
                            if(i==2||i==3||i==6||i==7){
                                viewx=location[0]-popWindowWidth;
                                popupWindow.showAtLocation(finalConvertView, Gravity.NO_GRAVITY,viewx,locationY);
                            }else{
                                viewx=location[0]+viewWidth;
                            }
                            // Dims the pressed icon as press feedback; the release branch restores
                            // full opacity.
                            imageView.setAlpha(0.2f);

                            popupWindow.showAtLocation(finalConvertView,Gravity.NO_GRAVITY,viewx,locationY);
                            // Stops the parent from intercepting the rest of the gesture, so a
                            // scroll cannot take the events and the up or cancel that dismisses
                            // the popup still reaches this listener.
                            finalConvertView.getParent().requestDisallowInterceptTouchEvent(true);

                            break;
                        // Release and cancel are handled alike, so the popup closes and the alpha
                        // resets however the gesture ends.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            Logger.logInfo("我点了upupup");
                            imageView.setAlpha(1.0f);
                            popupWindow.dismiss();
                            break;
                    }
                    return true;
                }
            });

        }

        return convertView;
    }
}
