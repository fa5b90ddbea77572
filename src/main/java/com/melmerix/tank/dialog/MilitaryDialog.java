/*
 * Full-screen dialog listing military ranks in a horizontal list and scrolling it near the
 * player's current rank. The rank table is an inline JSON array. onCreate, which runs on the first
 * show, turns each row into a Military with its drawable, honour threshold, name from a string
 * resource and label, then hands the list to HonourListAdapter. scrollToCurrentLevel finds the
 * highest rank the user's honour reaches and scrolls by that rank's index times the average item
 * width. The close icon and the back key both dismiss, then call the callback's onConfirm.
 */
package com.melmerix.tank.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.adapter.HonourListAdapter;
import com.melmerix.tank.model.Military;
import com.melmerix.tank.util.ResourceUtils;
import com.melmerix.tank.view.HorizontalListView;
import com.melmerix.tank.view.SingleClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MilitaryDialog extends ActionDialog {

    /**
     * Neither shows the dialog nor sets a callback. The public constructor sets callback before
     * show(), which triggers onCreate the first time.
     */
    protected MilitaryDialog(Context context) {
        super(context);
    }

    public MilitaryDialog(Context context, ActionCallback callback) {
        this(context);
        this.callback = callback;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_military);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        HorizontalListView mListView = (HorizontalListView) findViewById(R.id.horizontallistview);
        List<Military> lists = new ArrayList<Military>();

        try {
            // Each row is [drawable name, honour threshold, string resource name, logo URL value].
            // The thresholds rise row by row, and scrollToCurrentLevel relies on that order.
            JSONArray jsonArray = new JSONArray("[[\"lv1\",\"10\",\"LevelConfig_1\",\"lv.1\"],[\"lv2\",\"460\",\"LevelConfig_2\",\"lv.2\"],[\"lv3\",\"1090\",\"LevelConfig_3\",\"lv.3\"],[\"lv4\",\"1990\",\"LevelConfig_4\",\"lv.4\"],[\"lv5\",\"3340\",\"LevelConfig_5\",\"lv.5\"],[\"lv6\",\"4690\",\"LevelConfig_6\",\"lv.6\"],[\"lv9\",\"6940\",\"LevelConfig_9\",\"lv.9\"],[\"lv12\",\"10540\",\"LevelConfig_12\",\"lv.12\"],[\"lv15\",\"14590\",\"LevelConfig_15\",\"lv.15\"],[\"lv19\",\"20890\",\"LevelConfig_19\",\"lv.19\"],[\"lv23\",\"28540\",\"LevelConfig_23\",\"lv.23\"],[\"lv27\",\"37090\",\"LevelConfig_27\",\"lv.27\"],[\"lv32\",\"47890\",\"LevelConfig_32\",\"lv.32\"],[\"lv37\",\"60490\",\"LevelConfig_37\",\"lv.37\"],[\"lv42\",\"75340\",\"LevelConfig_42\",\"lv.42\"],[\"lv47\",\"92440\",\"LevelConfig_47\",\"lv.47\"],[\"lv52\",\"114040\",\"LevelConfig_52\",\"lv.52\"]]");
            for (int j = 0; j < jsonArray.length(); j++) {
                Military military = new Military();
                JSONArray array = jsonArray.getJSONArray(j);
                // Resources are looked up by name, so each name in the table must match a drawable
                // and a string in the app.
                military.setLogoSrc(ResourceUtils.getResourceId(context, array.getString(0), "drawable"));  // set logo resource
                military.setHonour(array.getString(1));
                military.setName(context.getString(ResourceUtils.getResourceId(context, array.getString(2), "string")));   // get logo name from string resource
                military.setLogoUrl(array.getString(3));
                lists.add(military);
            }
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        HonourListAdapter listAdapter = new HonourListAdapter(context, lists);
        mListView.setAdapter(listAdapter);

        scrollToCurrentLevel(mListView, lists, listAdapter);

        ImageView cancel = (ImageView) findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(new CancelClickListener());
    }


    /**
     * Sums every item's natural width, divides by the row count to get an average, and scrolls by
     * that average times the reached rank's index. For example, 17 items of 120 px give 2040, and
     * index 3 scrolls 3 * 2040 / 17 = 360 px.
     */
    private void scrollToCurrentLevel(HorizontalListView mListView, List<Military> lists, HonourListAdapter listAdapter) {
        int scrollWidth = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each item view is inflated fresh and measured with UNSPECIFIED specs, so the widths
            // are the views' natural sizes, not their sizes in the list's layout.
            View view = listAdapter.getView(i, null, mListView);
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            scrollWidth += view.getMeasuredWidth();
        }

        //粗略定位不再计算
        int honour = Integer.parseInt(TankApplication.getInstance().getUserHonour());
        int scrollPosition = 0;
        // Keeps the last row whose threshold the honour reaches; because thresholds rise, that is
        // the highest rank. With honour 500, rows 0 (10) and 1 (460) qualify and row 2 (1090) does
        // not, so the position is 1. Honour below 10 leaves it at 0.
        for (int i = 0; i < lists.size(); i++) {
            if (honour >= Integer.parseInt(lists.get(i).getHonour())) {
                scrollPosition = i;
            }
        }
        if (scrollPosition > 10) {
            scrollPosition = Math.min(scrollPosition, lists.size() - 1);
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray("[[\"lv1\",\"10\",\"LevelConfig_1\",\"lv.1\"],[\"lv2\",\"460\",\"LevelConfig_2\",\"lv.2\"],[\"lv3\",\"1090\",\"LevelConfig_3\",\"lv.3\"],[\"lv4\",\"1990\",\"LevelConfig_4\",\"lv.4\"],[\"lv5\",\"3340\",\"LevelConfig_5\",\"lv.5\"],[\"lv6\",\"4690\",\"LevelConfig_6\",\"lv.6\"],[\"lv9\",\"6940\",\"LevelConfig_9\",\"lv.9\"],[\"lv12\",\"10540\",\"LevelConfig_12\",\"lv.12\"],[\"lv15\",\"14590\",\"LevelConfig_15\",\"lv.15\"],[\"lv19\",\"20890\",\"LevelConfig_19\",\"lv.19\"],[\"lv23\",\"28540\",\"LevelConfig_23\",\"lv.23\"],[\"lv27\",\"37090\",\"LevelConfig_27\",\"lv.27\"],[\"lv32\",\"47890\",\"LevelConfig_32\",\"lv.32\"],[\"lv37\",\"60490\",\"LevelConfig_37\",\"lv.37\"],[\"lv42\",\"75340\",\"LevelConfig_42\",\"lv.42\"],[\"lv47\",\"92440\",\"LevelConfig_47\",\"lv.47\"],[\"lv52\",\"114040\",\"LevelConfig_52\",\"lv.52\"]]");
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // The divisor is the table's 17 rows, the same rows the adapter was given. Multiplying
        // before dividing keeps precision in integer math.
        mListView.scrollTo(scrollPosition * scrollWidth / jsonArray.length());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like the close icon: it dismisses, calls onConfirm and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
            callback.onConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class CancelClickListener extends SingleClickListener {
        @Override
        protected void onSingleClick(View view) {
            if (view.getId() == R.id.dialog_cancel) {
                dismiss();
                callback.onConfirm();
            }
        }
    }

}
