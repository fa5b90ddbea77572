/*
 * Turns a list of Military honour levels into rows showing logo, honour value, and name joined
 * with logo URL, and marks the row matching the current user. Each getView call reads the user's
 * honour from TankApplication and finds the highest level reached. It then shows the
 * horizontallistview_mengban view on that row only. The honour container's bottom margin is also
 * shifted per row, based on the height of the lv52 drawable.
 */
package com.melmerix.tank.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.model.Military;
import com.melmerix.tank.util.DimenUtil;
import com.melmerix.tank.util.LocaleUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.ViewUtils;
import com.melmerix.tank.view.TankTextView;

import java.util.List;
import java.util.Locale;

/**
 * 个人荣誉适配器
 */
public class HonourListAdapter extends BaseAdapter {

    private Context context;
    private List<Military> honours;

    public HonourListAdapter(Context context, List<Military> honours) {
        super();
        this.context = context;
        this.honours = honours;
    }

    @Override
    public int getCount() {
        return honours.size();
    }

    @Override
    public Object getItem(int position) {
        return honours.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_horizontallistview, parent, false);
        }
        ImageView logo = ViewUtils.findView(convertView, R.id.horizontallistview_logo);
        TankTextView honour = ViewUtils.findView(convertView, R.id.horizontallistview_honour);
        TankTextView name = ViewUtils.findView(convertView, R.id.horizontallistview_name);
        ImageView mengbanView = ViewUtils.findView(convertView, R.id.horizontallistview_mengban);

        logo.setImageResource(honours.get(i).getLogoSrc());
        honour.setText(honours.get(i).getHonour());
        // Name and logo URL joined by one space.
        name.setText(honours.get(i).getName()+" "+honours.get(i).getLogoUrl());
        // Only Korean and French app languages change the size; other languages keep the layout's
        // size.
        adjustTextSizeForLocale(name);
        //根据列表位置动态设置荣誉值布局的底部边距
        Bitmap levelBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lv52);
        int bitmapHeight = levelBitmap.getHeight();
        int rowStep = bitmapHeight * 1 / 3 / 17;
        LinearLayout honourContainer = ViewUtils.findView(convertView, R.id.horizontallistview_honour_container);
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) honourContainer.getLayoutParams();
        layoutParams.bottomMargin =bitmapHeight*50/500+i*rowStep;
        honourContainer.setLayoutParams(layoutParams);

        // The user's honour and each level's honour are strings parsed with Integer.parseInt, so
        // any non-numeric value throws NumberFormatException here.
        int honourNumber=Integer.parseInt(TankApplication.getInstance().getUserHonour());
        int realIndex=0;
        boolean isDuring=false;
        // Scans every level and keeps the last index whose threshold the user has reached. With
        // thresholds 0, 100, 500 and honour 250, levels 0 and 1 match, so realIndex ends at 1.
        for(int level=0;level<honours.size();level++){
            if(honourNumber>=Integer.parseInt(honours.get(level).getHonour())){
                isDuring=true;
                realIndex=level;
            }
        }
        Logger.logInfo("currentIndex:"+realIndex+"hasMax:"+isDuring);
        // If no level is reached, honour below the first threshold points to row 0, and honour
        // above the last threshold points to the last row.
        if(!isDuring){//如果该荣誉等级还没有，那么有两种情况，如果小于最低级别，那么阅读器第一个位置，如果大于最大级别，那么指向阅读器最后一个位置
            if(honourNumber<Integer.parseInt(honours.get(0).getHonour())){
                realIndex=0;
            }else if(honourNumber>Integer.parseInt(honours.get(honours.size()-1).getHonour())){
                realIndex=honours.size()-1;
            }
        }
        // Both visibility states are set on every bind because rows are recycled; a reused view
        // would otherwise keep the overlay state of another position.
        if(i==realIndex){
            mengbanView.setVisibility(View.VISIBLE);
        }else{
            mengbanView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    //韩文、法文精准对齐
    private void adjustTextSizeForLocale(TankTextView name) {
        String appLanguage = LocaleUtil.getAppLanguage(context);
        // Compared against the locale's toString form, such as ko_KR, so only an app language
        // string in that underscore form matches.
        if(appLanguage.equals(Locale.KOREA.toString())){
            // spToPx converts the sp value first, so the size is applied in raw pixels.
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.spToPx(context,9));
        }else if(appLanguage.equals(Locale.FRANCE.toString())){
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.spToPx(context,8));
        }
    }
}
