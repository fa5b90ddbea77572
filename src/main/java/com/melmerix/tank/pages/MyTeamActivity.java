package com.melmerix.tank.pages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.adapter.FragmentTabPagerAdapter;
import com.melmerix.tank.adapter.TankTeamRecycleAdapter;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.data.AppConfig;
import com.melmerix.tank.data.GameData;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.dialog.ChangeTankNameDialog;
import com.melmerix.tank.dialog.LoadingToastDialog;
import com.melmerix.tank.fragment.MyteamFragment;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.AnalyticsTracker;
import com.melmerix.tank.util.AnimationHelper;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.ResourceUtils;
import com.melmerix.tank.util.ScreenUtil;
import com.melmerix.tank.util.TankStats;
import com.melmerix.tank.util.WifiStatePopup;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.LazyViewPager;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.SoundPlayer;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Garage screen. A pager and a horizontal list choose a tank by index. The panel shows that tank's
 * stats, level progress, skill slots and purchase or equip actions.
 */
public class MyTeamActivity extends BaseActivity implements LazyViewPager.OnPageChangeListener {
    private CustomToast toast;
    private LoadingToastDialog loadingDialog;

    // 选中车箱的信息
    private String tankName, tankEquipment, tankHasSkill, tankEquipSkill, tankStatus, tankScore;
    /**
     * Zero-based position of the selected tank in the pager, in the list and in the stored tank
     * array. Code outside this screen receives the 1-based number tankIndex + 1.
     */
    private int tankIndex;

    private ImageView tankImage;
    private TankTextView tankTypeText;
    private TankTextView fightPowerText;
    private TankTextView tankDescText;
    private LinearLayout skillContainer;
    private LinearLayout skillContainer1, skillContainer2;
    private TankButton changeTankButton;
    private TankButton watchSkillButton;
    private LinearLayout viewPagerContainer;

    private RecyclerView tankRecycler;
    private TankTeamRecycleAdapter tankAdapter;
    private LazyViewPager viewPager;
    private TankTextView coinText;
    private TankTextView goldText;
    private ImageView wifiImage;
    private RelativeLayout titleLayout;

    private CustomImageView changeNameView;
    private TankTextView nameText;
    private ImageView progressImage;
    private TankTextView levelText;
    private TankTextView scoreFullText;
    private TankTextView scoreCurrText;
    private TankTextView scoreNextText;
    private LinearLayout scoreContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        Logger.logInfo("onCreate");
        setContentView(R.layout.activity_myteam);
        Logger.logInfo("onCreate");
        // Views and the list adapter are bound first. The pager is filled next, and only then is
        // the panel for tankIndex drawn. On first creation tankIndex is 0, so the first tank is
        // shown.
        setupFullscreen();
        onAppForeground();
        initMessageHandler();
    }

    /**
     * 初始化车库ViewPager
     */
    private void onAppForeground() {
        // 创建Fragment并添加到集合中
        List<Fragment> listFragment = new ArrayList<Fragment>();
        // One page is created for each tank in the stored tank array. Each page receives its
        // zero-based position. If the data cannot be parsed, no adapter is set and the pager stays
        // empty.
        String userInfo = AccountStore.getTankInfo();
        try {
            JSONArray userTanks = new JSONArray(userInfo);
            for (int i = 0; i < userTanks.length(); i++) {
                MyteamFragment myteamFragment = new MyteamFragment();
                // 传递页面位置到Fragment
                Bundle argsBundle = new Bundle();
                argsBundle.putInt("position", i);
                // The position lets each page match its entry in the stored tank array.
                myteamFragment.setArguments(argsBundle);

                listFragment.add(myteamFragment);
            }

            FragmentTabPagerAdapter myAdapter = new FragmentTabPagerAdapter(getSupportFragmentManager(), listFragment);
            // The pager view must already be bound by setupFullscreen, which onCreate calls before
            // this method.
            viewPager.setAdapter(myAdapter);
            viewPager.setOnPageChangeListener(this);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    public SoundPlayer initStatistics() {
        return soundPool;
    }

    private void setupFullscreen() {
        toast = new CustomToast(this);
        loadingDialog = new LoadingToastDialog(this);

        viewPager = (LazyViewPager) findViewById(R.id.myteam_viewpager);

        titleLayout = (RelativeLayout) findViewById(R.id.myteam_title_layout);
        coinText = (TankTextView) findViewById(R.id.textview_coin);
        goldText = (TankTextView) findViewById(R.id.textview_gold);
        wifiImage = (ImageView) findViewById(R.id.imag_wifi);

        changeTankButton = (TankButton) findViewById(R.id.team_change_tank);
        watchSkillButton = (TankButton) findViewById(R.id.team_watch_equipskill);

        changeNameView = (CustomImageView) findViewById(R.id.tank_info_changename);
        nameText = (TankTextView) findViewById(R.id.tank_info_name);

        // 等级经验进度条
        progressImage = (ImageView) findViewById(R.id.tank_info_imag_prog);
        levelText = (TankTextView) findViewById(R.id.tank_info_level);
        scoreFullText = (TankTextView) findViewById(R.id.tank_info_score_full);
        scoreCurrText = (TankTextView) findViewById(R.id.tank_info_score_curr);
        scoreNextText = (TankTextView) findViewById(R.id.tank_info_score_next);
        scoreContainer = (LinearLayout) findViewById(R.id.tank_info_score_con);

        tankDescText = (TankTextView) findViewById(R.id.myteam_tank_desc);
        skillContainer = (LinearLayout) findViewById(R.id.myteam_tank_skill_con);
        skillContainer1 = (LinearLayout) findViewById(R.id.myteam_tank_skill_con1);
        skillContainer2 = (LinearLayout) findViewById(R.id.myteam_tank_skill_con2);

        tankImage = (ImageView) findViewById(R.id.tank_info_headimag);
        tankTypeText = (TankTextView) findViewById(R.id.tank_info_tanktype);
        fightPowerText = (TankTextView) findViewById(R.id.tank_info_fight_power);

        viewPagerContainer = (LinearLayout) findViewById(R.id.myteam_viewpager_container);

        tankRecycler = (RecyclerView) findViewById(R.id.tank_recycleview);

        CustomImageView backView = (CustomImageView) findViewById(R.id.top_back);

        TankTextView topTextView = (TankTextView) findViewById(R.id.common_top_text);
        topTextView.setText(R.string.UserHome_myTeam);

        // 设置事件监听
        backView.setOnClickListener(clickListener);
        coinText.setOnClickListener(clickListener);
        goldText.setOnClickListener(clickListener);
        changeTankButton.setOnClickListener(clickListener);
        watchSkillButton.setOnClickListener(clickListener);
        changeNameView.setOnClickListener(clickListener);

        applyImmersiveMode();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // 设置RecyclerView 布局
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tankRecycler.setLayoutManager(linearLayoutManager);
        // 设置Adapter
        tankAdapter = new TankTeamRecycleAdapter(MyTeamActivity.this);
        // The adapter is created empty. refreshTankList gives it data on every panel refresh.
        tankRecycler.setAdapter(tankAdapter);
        // 设置Item点击监听
        tankAdapter.setOnItemClickListener(itemClickListener);
    }

    // 根据分辨率设置界面
    private void applyImmersiveMode() {
        // 获取屏幕宽度
        int allWidthPixels = ScreenUtil.getScreenWidth(this);
        Logger.logInfo("allWidthPixels:" + allWidthPixels);

        // 动态设置父容器大小(约占屏宽的65.3%)
        RelativeLayout.LayoutParams viewPagerConLp = (RelativeLayout.LayoutParams) viewPagerContainer
                .getLayoutParams();
        // Width is scaled from a 1928-pixel reference layout. Multiplying before dividing avoids
        // integer truncation of the ratio. For example, a 1080-pixel screen gives 1080 * 1260 /
        // 1928 = 705.
        viewPagerConLp.width = allWidthPixels * 1260 / 1928;
        viewPagerContainer.setLayoutParams(viewPagerConLp);

    }

    SingleClickListener clickListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()) {
            case R.id.top_back:
                if (soundPool != null)
                    soundPool.play("ui_back.mp3");
                // The title bar animates out before the activity finishes.
                AnimationHelper.animateOutAndFinish(MyTeamActivity.this, titleLayout);
                break;
            case R.id.textview_coin:
                if (soundPool != null)
                    soundPool.play("ui_conform.mp3");
                Intent intent = new Intent(MyTeamActivity.this, ShopActivity.class);
                // The shop opens on the coin tab with type 0 and on the gold tab with type 1.
                intent.putExtra("type", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                break;
            case R.id.textview_gold:
                if (soundPool != null)
                    soundPool.play("ui_conform.mp3");
                Intent intent2 = new Intent(MyTeamActivity.this, ShopActivity.class);
                intent2.putExtra("type", 1);
                startActivity(intent2);
                overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                break;
            case R.id.team_change_tank:
                if (soundPool != null)
                    soundPool.play("ui_conform.mp3");

                // Status "1" marks a tank the user owns. Owned tanks open the equipment screen.
                // Any other status opens the shop URL in an external viewer. tankStatus is set
                // only by a successful initMessageHandler.
                if (tankStatus.equals("1")) {
                    AnalyticsTracker.trackEvent(context, "mycar_equipment");
                    Intent intent1 = new Intent(MyTeamActivity.this, EquipChangeActivity.class);
                    intent1.putExtra("equipType", 0);
                    intent1.putExtra("tankType", getTankType(tankIndex));
                    startActivity(intent1);
                } else {
                    String shopUrl = ApiClient.getDefaultInstance().shopsUrl;
                    Logger.logInfo("url=" + shopUrl);
                    Uri uri = Uri.parse(shopUrl);
                    Intent vivit = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(vivit);
                }
                // The fade transition applies to both branches, whichever screen was opened.
                overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);

                break;
            case R.id.team_watch_equipskill:
                if (soundPool != null)
                    soundPool.play("ui_conform.mp3");

                Intent intent3 = new Intent(MyTeamActivity.this, SkillShowActivity.class);
                // 传递小车的类型到技能界面
                intent3.putExtra("tankType", String.valueOf(getTankType(tankIndex)));
                startActivity(intent3);
                overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                break;
            case R.id.tank_info_changename:
                showRenameDialog();
                break;
            default:
                break;
            }
        }
    };

    private TankTeamRecycleAdapter.ItemClickListener itemClickListener = new TankTeamRecycleAdapter.ItemClickListener() {

        @Override
        public void onClick(int position) {
            // ViewPager 焦点设置
            viewPager.setCurrentItem(position);
            Logger.logInfo("position--" + position);
            // Tapping the fifth item also scrolls the list to the sixth position, bringing the
            // item after it into view.
            if (position == 4) {
                tankRecycler.scrollToPosition(position + 1);
            }
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // 播放相应的ui声音
        if (soundPool != null)
            soundPool.play("ui_click.mp3");
        Logger.logInfo("position" + position);
        // tankIndex must be updated before the refresh, because every reader in the refresh takes
        // the selected tank from this field.
        tankIndex = position;

        // 刷新当前车箱信息
        initMessageHandler();
    }

    /**
     * 读取当前车箱数据并刷新界面
     */
    private void initMessageHandler() {
        try {
            String userInfo = AccountStore.getTankInfo();
            JSONArray userTanks = new JSONArray(userInfo);
            String tankConfigStr = "[{\"index\":\"1\",\"name\":\"Leo\",\"pic\":\"red\",\"desc\":\"PercentView_universal\",\"fightPower\":\"44150\",\"descTank\":\"TankConfig_universalDesc\","
                    + "\"attack\":\"220\",\"defense\":\"10\",\"speed\":\"650\",\"allCdTime\":\"1\",\"attackMax\":\"340\",\"defenseMax\":\"170\",\"speedMax\":\"800\"},"
                    + "{\"index\":\"2\",\"name\":\"Gondar\",\"pic\":\"blue\",\"desc\":\"PercentView_attacking\",\"fightPower\":\"42650\",\"descTank\":\"TankConfig_attackingDesc\","
                    + "\"attack\":\"250\",\"defense\":\"0\",\"speed\":\"600\",\"allCdTime\":\"1.1\",\"attackMax\":\"400\",\"defenseMax\":\"150\",\"speedMax\":\"750\"},"
                    + "{\"index\":\"3\",\"name\":\"Razor\",\"pic\":\"green\",\"desc\":\"PercentView_speedType\",\"fightPower\":\"45150\",\"descTank\":\"TankConfig_speedTypeDesc\","
                    + "\"attack\":\"200\",\"defense\":\"0\",\"speed\":\"700\",\"allCdTime\":\"0.9\",\"attackMax\":\"300\",\"defenseMax\":\"150\",\"speedMax\":\"900\"},"
                    + "{\"index\":\"4\",\"name\":\"Puck\",\"pic\":\"grey\",\"desc\":\"PercentView_defensive\",\"fightPower\":\"42650\",\"descTank\":\"TankConfig_defensiveDesc\","
                    + "\"attack\":\"200\",\"defense\":\"50\",\"speed\":\"600\",\"allCdTime\":\"1.1\",\"attackMax\":\"300\",\"defenseMax\":\"250\",\"speedMax\":\"750\"},"
                    + "{\"index\":\"5\",\"name\":\"CHI\",\"pic\":\"chi\",\"desc\":\"PercentView_strategy\",\"fightPower\":\"42650\",\"descTank\":\"TankConfig_defensiveDesc\","
                    + "\"attack\":\"220\",\"defense\":\"80\",\"speed\":\"660\",\"allCdTime\":\"1.1\",\"attackMax\":\"350\",\"defenseMax\":\"250\",\"speedMax\":\"850\"},"
                    + "{\"index\":\"6\",\"name\":\"LEE\",\"pic\":\"lee\",\"desc\":\"PercentView_power\",\"fightPower\":\"42650\",\"descTank\":\"TankConfig_defensiveDesc\","
                    + "\"attack\":\"280\",\"defense\":\"30\",\"speed\":\"630\",\"allCdTime\":\"1.1\",\"attackMax\":\"400\",\"defenseMax\":\"200\",\"speedMax\":\"800\"}]";
            // tankIndex indexes both this fixed six-entry table and the user's stored tank array.
            // Both are assumed to be in the same order. An index past either array throws
            // JSONException and abandons the whole refresh, leaving the panel showing the previous
            // tank.
            JSONObject tankConfig = new JSONArray(tankConfigStr).getJSONObject(tankIndex);
            Logger.logInfo(tankConfig.toString());
            String tankDesc = getString(ResourceUtils.getResourceId(this, tankConfig.getString("descTank"), "string"));

            // The fields below must be set before the refresh calls that follow.
            // refreshTankButtons, refreshSkillSlots and updateLevelProgress read tankStatus,
            // tankName, tankEquipSkill and tankScore rather than taking them as arguments.
            JSONObject tankObj = userTanks.getJSONObject(tankIndex);
            tankName = tankObj.getString("tank_name");
            // Tank names are stored URL-encoded and are decoded here for display. getTankName and
            // refreshTankName use the same decoding.
            tankName = URLDecoder.decode(tankName, "UTF-8");
            tankEquipment = tankObj.getString("tank_equipment");
            tankHasSkill = tankObj.getString("tank_has_skill");
            tankEquipSkill = tankObj.getString("tank_equip_skill");
            tankStatus = tankObj.getString("status");
            tankScore = tankObj.getString("tank_score");
            int tankLevel = TankStats.getTankLevelByScore(tankScore);

            tankDescText.setText(tankDesc);
            refreshTankList();
            refreshCoinAndGold();
            refreshTankButtons();
            refreshTankDetail();
            refreshSkillSlots(tankLevel);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 刷新车箱列表数据
     */
    private void refreshTankList() {
        try {
            String userInfo = AccountStore.getTankInfo();
            JSONArray userTanks = new JSONArray(userInfo);
            // 设置选中Item
            tankAdapter.setSelectedPosition(tankIndex);
            // RecyclerView列表赋值
            tankAdapter.setData(userTanks);
            // 选中特效
            tankRecycler.setSelected(true);
            // 移动到相应的车箱位置
            tankRecycler.scrollToPosition(tankIndex);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /** 刷新货币值 **/
    private void refreshCoinAndGold() {
        coinText.setText(application.getUserCoin());
        goldText.setText(TankStats.identity(application.getUserGold()));
    }

    // 刷新技能设置
    private void refreshSkillSlots(int tankLevel) {
        // 初始化加载技能插槽(包含等级锁、技能红点提示、技能页面跳转)
        String[] tankEquipSkillArray = tankEquipSkill.split(",");

        // 读取技能插槽的红点提示状态
        String unlockStr = AccountStore.getEncrypted("skill_container_unlock" + application.getUserIdString() + String.valueOf(tankIndex + 1));
        Logger.logInfo("userInfo" + unlockStr);

        try {
            JSONArray unlockArray = null;
            // Only a non-empty stored value is parsed. Otherwise the array stays null.
            if (!unlockStr.equals(""))
                unlockArray = new JSONArray(unlockStr);

            String skillConfigStr = "{\"1001\":{\"id\":\"1001\",\"skillType\":\"001\",\"level\":\"1\",\"price\":\"4000\",\"tank_level\":\"3\",\"aim_type\":\"0\",\"owner_tank\":\"1\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1001Name\","
                    + "\"pic\":\"skill_1004\",\"shootSound\":\"skill_1004.mp3\",\"desc\":\"SkillConfig_1001Desc\","
                    + "\"use_desc\":\"SkillConfig_1001UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"30\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
                    + "\"changeValue\":\"0.2\"},"
                    + "\"1002\":{\"id\":\"1002\",\"skillType\":\"001\",\"level\":\"2\",\"price\":\"9500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"1\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1002Name\","
                    + "\"pic\":\"skill_1004\",\"shootSound\":\"skill_1004.mp3\",\"desc\":\"SkillConfig_1002Desc\","
                    + "\"use_desc\":\"SkillConfig_1002UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"14\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
                    + "\"changeValue\":\"0.3\"},"
                    + "\"1003\":{\"id\":\"1003\",\"skillType\":\"001\",\"level\":\"3\",\"price\":\"18000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"1\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1003Name\","
                    + "\"pic\":\"skill_1004\",\"shootSound\":\"skill_1004.mp3\",\"desc\":\"SkillConfig_1003Desc\","
                    + "\"use_desc\":\"SkillConfig_1003UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"13\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
                    + "\"changeValue\":\"0.4\"},"
                    + "\"4001\":{\"id\":\"4001\",\"skillType\":\"001\",\"level\":\"4\",\"price\":\"31500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"1\",\"max_limit\":\"3\",\"name\":\"SkillConfig_4001Name\","
                    + "\"pic\":\"skill_1004\",\"shootSound\":\"skill_1004.mp3\",\"desc\":\"SkillConfig_4001Desc\","
                    + "\"use_desc\":\"SkillConfig_4001UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"12\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
                    + "\"changeValue\":\"0.6\"},"
                    + "\"1004\":{\"id\":\"1004\",\"skillType\":\"001\",\"level\":\"5\",\"price\":\"51000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"1\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1004Name\","
                    + "\"pic\":\"skill_1004\",\"shootSound\":\"skill_1004.mp3\",\"desc\":\"SkillConfig_1004Desc\","
                    + "\"use_desc\":\"SkillConfig_1004UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"10\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
                    + "\"changeValue\":\"1.0\"},"
                    + "\"1005\":{\"id\":\"1005\",\"skillType\":\"002\",\"level\":\"4\",\"price\":\"15000\",\"tank_level\":\"12\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1005Name\","
                    + "\"pic\":\"skill_1005\",\"shootSound\":\"skill_1005.mp3\",\"desc\":\"SkillConfig_1005Desc\","
                    + "\"use_desc\":\"SkillConfig_1005UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"6\",\"changeTime\":\"5\",\"changeType\":\"beShootPercent,shootRatio,tankLifeFlash\","
                    + "\"changeValue\":\"-2.0,-2.0,1.0\"},"
                    + "\"1008\":{\"id\":\"1008\",\"skillType\":\"003\",\"level\":\"4\",\"price\":\"15000\",\"tank_level\":\"10\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"6\",\"name\":\"SkillConfig_1008Name\","
                    + "\"pic\":\"skill_1009\",\"shootSound\":\"skill_1009.mp3\",\"desc\":\"SkillConfig_1008Desc\","
                    + "\"use_desc\":\"SkillConfig_1008UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"1\",\"changeTime\":\"0\",\"changeType\":\"speedPercent,speedPercentLeft,moveDelay\","
                    + "\"changeValue\":\"0,0,0\"},"
                    + "\"1012\":{\"id\":\"1012\",\"skillType\":\"004\",\"level\":\"1\",\"price\":\"2000\",\"tank_level\":\"2\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"6\",\"name\":\"SkillConfig_1012Name\","
                    + "\"pic\":\"skill_1012\",\"shootSound\":\"skill_1012.mp3\",\"desc\":\"SkillConfig_1012Desc\","
                    + "\"use_desc\":\"SkillConfig_1012UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"7\",\"changeTime\":\"5\",\"changeType\":\"speedPercent\","
                    + "\"changeValue\":\"0.5\"},"
                    + "\"4009\":{\"id\":\"4009\",\"skillType\":\"004\",\"level\":\"2\",\"price\":\"5000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4009Name\","
                    + "\"pic\":\"skill_1012\",\"shootSound\":\"skill_1012.mp3\",\"desc\":\"SkillConfig_4009Desc\","
                    + "\"use_desc\":\"SkillConfig_4009UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"6\",\"changeTime\":\"7\",\"changeType\":\"speedPercent\","
                    + "\"changeValue\":\"0.5\"},"
                    + "\"4010\":{\"id\":\"4010\",\"skillType\":\"004\",\"level\":\"3\",\"price\":\"9000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4010Name\","
                    + "\"pic\":\"skill_1012\",\"shootSound\":\"skill_1012.mp3\",\"desc\":\"SkillConfig_4010Desc\","
                    + "\"use_desc\":\"SkillConfig_4010UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"5\",\"changeTime\":\"10\",\"changeType\":\"speedPercent\","
                    + "\"changeValue\":\"0.5\"},"
                    + "\"4011\":{\"id\":\"4011\",\"skillType\":\"004\",\"level\":\"4\",\"price\":\"15000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4011Name\","
                    + "\"pic\":\"skill_1012\",\"shootSound\":\"skill_1012.mp3\",\"desc\":\"SkillConfig_4011Desc\","
                    + "\"use_desc\":\"SkillConfig_4011UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"4\",\"changeTime\":\"15\",\"changeType\":\"speedPercent\","
                    + "\"changeValue\":\"0.5\"},"
                    + "\"4012\":{\"id\":\"4012\",\"skillType\":\"004\",\"level\":\"5\",\"price\":\"24500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4012Name\","
                    + "\"pic\":\"skill_1012\",\"shootSound\":\"skill_1012.mp3\",\"desc\":\"SkillConfig_4012Desc\","
                    + "\"use_desc\":\"SkillConfig_4012UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"3\",\"changeTime\":\"25\",\"changeType\":\"speedPercent\","
                    + "\"changeValue\":\"0.5\"},"
                    + "\"1014\":{\"id\":\"1014\",\"skillType\":\"005\",\"level\":\"1\",\"price\":\"4000\",\"tank_level\":\"3\",\"aim_type\":\"0\",\"owner_tank\":\"4\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1014Name\","
                    + "\"pic\":\"skill_1014\",\"shootSound\":\"skill_1014.mp3\",\"desc\":\"SkillConfig_1014Desc\","
                    + "\"use_desc\":\"SkillConfig_1014UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"15\",\"changeTime\":\"5\",\"changeType\":\"beShootPercent,tankLifeFlash\","
                    + "\"changeValue\":\"-2.0,1.0\"},"
                    + "\"1015\":{\"id\":\"1015\",\"skillType\":\"005\",\"level\":\"2\",\"price\":\"9500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"4\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1015Name\","
                    + "\"pic\":\"skill_1014\",\"shootSound\":\"skill_1014.mp3\",\"desc\":\"SkillConfig_1015Desc\","
                    + "\"use_desc\":\"SkillConfig_1015UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"14\",\"changeTime\":\"7\",\"changeType\":\"beShootPercent,tankLifeFlash\","
                    + "\"changeValue\":\"-2.0,1.0\"},"
                    + "\"1016\":{\"id\":\"1016\",\"skillType\":\"005\",\"level\":\"3\",\"price\":\"18000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"4\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1016Name\","
                    + "\"pic\":\"skill_1014\",\"shootSound\":\"skill_1014.mp3\",\"desc\":\"SkillConfig_1016Desc\","
                    + "\"use_desc\":\"SkillConfig_1016UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"13\",\"changeTime\":\"10\",\"changeType\":\"beShootPercent,tankLifeFlash\","
                    + "\"changeValue\":\"-2.0,1.0\"},"
                    + "\"1017\":{\"id\":\"1017\",\"skillType\":\"005\",\"level\":\"4\",\"price\":\"31500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"4\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1017Name\","
                    + "\"pic\":\"skill_1014\",\"shootSound\":\"skill_1014.mp3\",\"desc\":\"SkillConfig_1017Desc\","
                    + "\"use_desc\":\"SkillConfig_1017UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"12\",\"changeTime\":\"14\",\"changeType\":\"beShootPercent,tankLifeFlash\","
                    + "\"changeValue\":\"-2.0,1.0\"},"
                    + "\"1018\":{\"id\":\"1018\",\"skillType\":\"005\",\"level\":\"5\",\"price\":\"51000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"4\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1018Name\","
                    + "\"pic\":\"skill_1014\",\"shootSound\":\"skill_1014.mp3\",\"desc\":\"SkillConfig_1018Desc\","
                    + "\"use_desc\":\"SkillConfig_1018UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"10\",\"changeTime\":\"20\",\"changeType\":\"beShootPercent,tankLifeFlash\","
                    + "\"changeValue\":\"-2.0,1.0\"},"
                    + "\"4013\":{\"id\":\"4013\",\"skillType\":\"006\",\"level\":\"1\",\"price\":\"4000\",\"tank_level\":\"3\",\"aim_type\":\"1\",\"owner_tank\":\"2\",\"max_limit\":\"3\",\"name\":\"SkillConfig_4013Name\","
                    + "\"pic\":\"skill_1031\",\"shootSound\":\"skill_1031.mp3\",\"desc\":\"SkillConfig_4013Desc\","
                    + "\"use_desc\":\"SkillConfig_4013UseDesc\",\"type\":\"shoot\",\"cdTime\":\"20\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
                    + "\"changeValue\":\"-0.4\"},"
                    + "\"4014\":{\"id\":\"4014\",\"skillType\":\"006\",\"level\":\"2\",\"price\":\"9500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2\",\"max_limit\":\"3\",\"name\":\"SkillConfig_4014Name\","
                    + "\"pic\":\"skill_1031\",\"shootSound\":\"skill_1031.mp3\",\"desc\":\"SkillConfig_4014Desc\","
                    + "\"use_desc\":\"SkillConfig_4014UseDesc\",\"type\":\"shoot\",\"cdTime\":\"19\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
                    + "\"changeValue\":\"-0.5\"},"
                    + "\"4015\":{\"id\":\"4015\",\"skillType\":\"006\",\"level\":\"3\",\"price\":\"18000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2\",\"max_limit\":\"3\",\"name\":\"SkillConfig_4015Name\","
                    + "\"pic\":\"skill_1031\",\"shootSound\":\"skill_1031.mp3\",\"desc\":\"SkillConfig_4015Desc\","
                    + "\"use_desc\":\"SkillConfig_4015UseDesc\",\"type\":\"shoot\",\"cdTime\":\"18\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
                    + "\"changeValue\":\"-0.6\"},"
                    + "\"4016\":{\"id\":\"4016\",\"skillType\":\"006\",\"level\":\"4\",\"price\":\"31500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2\",\"max_limit\":\"3\",\"name\":\"SkillConfig_4016Name\","
                    + "\"pic\":\"skill_1031\",\"shootSound\":\"skill_1031.mp3\",\"desc\":\"SkillConfig_4016Desc\","
                    + "\"use_desc\":\"SkillConfig_4016UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
                    + "\"changeValue\":\"-0.7\"},"
                    + "\"1031\":{\"id\":\"1031\",\"skillType\":\"006\",\"level\":\"5\",\"price\":\"51000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1031Name\","
                    + "\"pic\":\"skill_1031\",\"shootSound\":\"skill_1031.mp3\",\"desc\":\"SkillConfig_1031Desc\","
                    + "\"use_desc\":\"SkillConfig_1031UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
                    + "\"changeValue\":\"-1.0\"},"
                    + "\"1019\":{\"id\":\"1019\",\"skillType\":\"008\",\"level\":\"1\",\"price\":\"3000\",\"tank_level\":\"7\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_1019Name\","
                    + "\"pic\":\"skill_1019\",\"shootSound\":\"skill_1019.mp3\",\"desc\":\"SkillConfig_1019Desc\","
                    + "\"use_desc\":\"SkillConfig_1019UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"3\",\"changeType\":\"tankMove\","
                    + "\"changeValue\":\"moveCircle\"},"
                    + "\"4021\":{\"id\":\"4021\",\"skillType\":\"008\",\"level\":\"2\",\"price\":\"7500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4021Name\","
                    + "\"pic\":\"skill_1019\",\"shootSound\":\"skill_1019.mp3\",\"desc\":\"SkillConfig_4021Desc\","
                    + "\"use_desc\":\"SkillConfig_4021UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"5\",\"changeType\":\"tankMove\","
                    + "\"changeValue\":\"moveCircle\"},"
                    + "\"4022\":{\"id\":\"4022\",\"skillType\":\"008\",\"level\":\"3\",\"price\":\"14000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4022Name\","
                    + "\"pic\":\"skill_1019\",\"shootSound\":\"skill_1019.mp3\",\"desc\":\"SkillConfig_4022Desc\","
                    + "\"use_desc\":\"SkillConfig_4022UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"7\",\"changeType\":\"tankMove\","
                    + "\"changeValue\":\"moveCircle\"},"
                    + "\"4023\":{\"id\":\"4023\",\"skillType\":\"008\",\"level\":\"4\",\"price\":\"24500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4023Name\","
                    + "\"pic\":\"skill_1019\",\"shootSound\":\"skill_1019.mp3\",\"desc\":\"SkillConfig_4023Desc\","
                    + "\"use_desc\":\"SkillConfig_4023UseDesc\",\"type\":\"shoot\",\"cdTime\":\"16\",\"changeTime\":\"9\",\"changeType\":\"tankMove\","
                    + "\"changeValue\":\"moveCircle\"},"
                    + "\"4024\":{\"id\":\"4024\",\"skillType\":\"008\",\"level\":\"5\",\"price\":\"40000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4024Name\","
                    + "\"pic\":\"skill_1019\",\"shootSound\":\"skill_1019.mp3\",\"desc\":\"SkillConfig_4024Desc\","
                    + "\"use_desc\":\"SkillConfig_4024UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"13\",\"changeType\":\"tankMove\","
                    + "\"changeValue\":\"moveCircle\"},"
                    + "\"1020\":{\"id\":\"1020\",\"skillType\":\"009\",\"level\":\"1\",\"price\":\"2000\",\"tank_level\":\"6\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"6\",\"name\":\"SkillConfig_1020Name\","
                    + "\"pic\":\"skill_1020\",\"shootSound\":\"skill_1020.mp3\",\"desc\":\"SkillConfig_1020Desc\","
                    + "\"use_desc\":\"SkillConfig_1020UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"3\",\"changeType\":\"speedPercent\","
                    + "\"changeValue\":\"-2.0\"},"
                    + "\"4025\":{\"id\":\"4025\",\"skillType\":\"009\",\"level\":\"2\",\"price\":\"5000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4025Name\","
                    + "\"pic\":\"skill_1020\",\"shootSound\":\"skill_1020.mp3\",\"desc\":\"SkillConfig_4025Desc\","
                    + "\"use_desc\":\"SkillConfig_4025UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"5\",\"changeType\":\"speedPercent\","
                    + "\"changeValue\":\"-2.0\"},"
                    + "\"4026\":{\"id\":\"4026\",\"skillType\":\"009\",\"level\":\"3\",\"price\":\"9000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4026Name\","
                    + "\"pic\":\"skill_1020\",\"shootSound\":\"skill_1020.mp3\",\"desc\":\"SkillConfig_4026Desc\","
                    + "\"use_desc\":\"SkillConfig_4026UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"7\",\"changeType\":\"speedPercent\","
                    + "\"changeValue\":\"-2.0\"},"
                    + "\"4027\":{\"id\":\"4027\",\"skillType\":\"009\",\"level\":\"4\",\"price\":\"15000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4027Name\","
                    + "\"pic\":\"skill_1020\",\"shootSound\":\"skill_1020.mp3\",\"desc\":\"SkillConfig_4027Desc\","
                    + "\"use_desc\":\"SkillConfig_4027UseDesc\",\"type\":\"shoot\",\"cdTime\":\"16\",\"changeTime\":\"9\",\"changeType\":\"speedPercent\","
                    + "\"changeValue\":\"-2.0\"},"
                    + "\"4028\":{\"id\":\"4028\",\"skillType\":\"009\",\"level\":\"5\",\"price\":\"24500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4028Name\","
                    + "\"pic\":\"skill_1020\",\"shootSound\":\"skill_1020.mp3\",\"desc\":\"SkillConfig_4028Desc\","
                    + "\"use_desc\":\"SkillConfig_4028UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"13\",\"changeType\":\"speedPercent\","
                    + "\"changeValue\":\"-2.0\"},"
                    + "\"1021\":{\"id\":\"1021\",\"skillType\":\"010\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"9\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1021Name\","
                    + "\"pic\":\"skill_1021\",\"shootSound\":\"skill_1021.mp3\",\"desc\":\"SkillConfig_1021Desc\","
                    + "\"use_desc\":\"SkillConfig_1021UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"3\",\"changeType\":\"speedPercentLeft\","
                    + "\"changeValue\":\"-1.0\"},"
                    + "\"4029\":{\"id\":\"4029\",\"skillType\":\"010\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4029Name\","
                    + "\"pic\":\"skill_1021\",\"shootSound\":\"skill_1021.mp3\",\"desc\":\"SkillConfig_4029Desc\","
                    + "\"use_desc\":\"SkillConfig_4029UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"5\",\"changeType\":\"speedPercentLeft\","
                    + "\"changeValue\":\"-1.0\"},"
                    + "\"4030\":{\"id\":\"4030\",\"skillType\":\"010\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4030Name\","
                    + "\"pic\":\"skill_1021\",\"shootSound\":\"skill_1021.mp3\",\"desc\":\"SkillConfig_4030Desc\","
                    + "\"use_desc\":\"SkillConfig_4030UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"7\",\"changeType\":\"speedPercentLeft\","
                    + "\"changeValue\":\"-1.0\"},"
                    + "\"4031\":{\"id\":\"4031\",\"skillType\":\"010\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4031Name\","
                    + "\"pic\":\"skill_1021\",\"shootSound\":\"skill_1021.mp3\",\"desc\":\"SkillConfig_4031Desc\","
                    + "\"use_desc\":\"SkillConfig_4031UseDesc\",\"type\":\"shoot\",\"cdTime\":\"16\",\"changeTime\":\"9\",\"changeType\":\"speedPercentLeft\","
                    + "\"changeValue\":\"-1.0\"},"
                    + "\"4032\":{\"id\":\"4032\",\"skillType\":\"010\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4032Name\","
                    + "\"pic\":\"skill_1021\",\"shootSound\":\"skill_1021.mp3\",\"desc\":\"SkillConfig_4032Desc\","
                    + "\"use_desc\":\"SkillConfig_4032UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"13\",\"changeType\":\"speedPercentLeft\","
                    + "\"changeValue\":\"-1.0\"},"
                    + "\"1022\":{\"id\":\"1022\",\"skillType\":\"011\",\"level\":\"1\",\"price\":\"2000\",\"tank_level\":\"9\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1022Name\","
                    + "\"pic\":\"skill_1022\",\"shootSound\":\"skill_1022.mp3\",\"desc\":\"SkillConfig_1022Desc\","
                    + "\"use_desc\":\"SkillConfig_1022UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"3\",\"changeType\":\"speedPercentLeft\","
                    + "\"changeValue\":\"-0.5\"},"
                    + "\"4033\":{\"id\":\"4033\",\"skillType\":\"011\",\"level\":\"2\",\"price\":\"5000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4033Name\","
                    + "\"pic\":\"skill_1022\",\"shootSound\":\"skill_1022.mp3\",\"desc\":\"SkillConfig_4033Desc\","
                    + "\"use_desc\":\"SkillConfig_4033UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"5\",\"changeType\":\"speedPercentLeft\","
                    + "\"changeValue\":\"-0.5\"},"
                    + "\"4034\":{\"id\":\"4034\",\"skillType\":\"011\",\"level\":\"3\",\"price\":\"9000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4034Name\","
                    + "\"pic\":\"skill_1022\",\"shootSound\":\"skill_1022.mp3\",\"desc\":\"SkillConfig_4034Desc\","
                    + "\"use_desc\":\"SkillConfig_4034UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"7\",\"changeType\":\"speedPercentLeft\","
                    + "\"changeValue\":\"-0.5\"},"
                    + "\"4035\":{\"id\":\"4035\",\"skillType\":\"011\",\"level\":\"4\",\"price\":\"15000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4035Name\","
                    + "\"pic\":\"skill_1022\",\"shootSound\":\"skill_1022.mp3\",\"desc\":\"SkillConfig_4035Desc\","
                    + "\"use_desc\":\"SkillConfig_4035UseDesc\",\"type\":\"shoot\",\"cdTime\":\"16\",\"changeTime\":\"9\",\"changeType\":\"speedPercentLeft\","
                    + "\"changeValue\":\"-0.5\"},"
                    + "\"4036\":{\"id\":\"4036\",\"skillType\":\"011\",\"level\":\"5\",\"price\":\"24500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4036Name\","
                    + "\"pic\":\"skill_1022\",\"shootSound\":\"skill_1022.mp3\",\"desc\":\"SkillConfig_4036Desc\","
                    + "\"use_desc\":\"SkillConfig_4036UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"13\",\"changeType\":\"speedPercentLeft\","
                    + "\"changeValue\":\"-0.5\"},"
                    + "\"1023\":{\"id\":\"1023\",\"skillType\":\"012\",\"level\":\"1\",\"price\":\"2000\",\"tank_level\":\"6\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"6\",\"name\":\"SkillConfig_1023Name\","
                    + "\"pic\":\"skill_1023\",\"shootSound\":\"skill_1023.mp3\",\"desc\":\"SkillConfig_1023Desc\","
                    + "\"use_desc\":\"SkillConfig_1023UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"3\",\"changeType\":\"tankMove\","
                    + "\"changeValue\":\"moveForbehind\"},"
                    + "\"4037\":{\"id\":\"4037\",\"skillType\":\"012\",\"level\":\"2\",\"price\":\"5000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4037Name\","
                    + "\"pic\":\"skill_1023\",\"shootSound\":\"skill_1023.mp3\",\"desc\":\"SkillConfig_4037Desc\","
                    + "\"use_desc\":\"SkillConfig_4037UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"5\",\"changeType\":\"tankMove\","
                    + "\"changeValue\":\"moveForbehind\"},"
                    + "\"4038\":{\"id\":\"4038\",\"skillType\":\"012\",\"level\":\"3\",\"price\":\"9000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4038Name\","
                    + "\"pic\":\"skill_1023\",\"shootSound\":\"skill_1023.mp3\",\"desc\":\"SkillConfig_4038Desc\","
                    + "\"use_desc\":\"SkillConfig_4038UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"7\",\"changeType\":\"tankMove\","
                    + "\"changeValue\":\"moveForbehind\"},"
                    + "\"4039\":{\"id\":\"4039\",\"skillType\":\"012\",\"level\":\"4\",\"price\":\"15000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4039Name\","
                    + "\"pic\":\"skill_1023\",\"shootSound\":\"skill_1023.mp3\",\"desc\":\"SkillConfig_4039Desc\","
                    + "\"use_desc\":\"SkillConfig_4039UseDesc\",\"type\":\"shoot\",\"cdTime\":\"16\",\"changeTime\":\"9\",\"changeType\":\"tankMove\","
                    + "\"changeValue\":\"moveForbehind\"},"
                    + "\"4040\":{\"id\":\"4040\",\"skillType\":\"012\",\"level\":\"5\",\"price\":\"24500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4040Name\","
                    + "\"pic\":\"skill_1023\",\"shootSound\":\"skill_1023.mp3\",\"desc\":\"SkillConfig_4040Desc\","
                    + "\"use_desc\":\"SkillConfig_4040UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"13\",\"changeType\":\"tankMove\","
                    + "\"changeValue\":\"moveForbehind\"},"
                    + "\"1024\":{\"id\":\"1024\",\"skillType\":\"013\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"5\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1024Name\","
                    + "\"pic\":\"skill_1024\",\"shootSound\":\"skill_1024.mp3\",\"desc\":\"SkillConfig_1024Desc\","
                    + "\"use_desc\":\"SkillConfig_1024UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"3\",\"changeType\":\"speedPercent\","
                    + "\"changeValue\":\"-0.5\"},"
                    + "\"4041\":{\"id\":\"4041\",\"skillType\":\"013\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4041Name\","
                    + "\"pic\":\"skill_1024\",\"shootSound\":\"skill_1024.mp3\",\"desc\":\"SkillConfig_4041Desc\","
                    + "\"use_desc\":\"SkillConfig_4041UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"5\",\"changeType\":\"speedPercent\","
                    + "\"changeValue\":\"-0.5\"},"
                    + "\"4042\":{\"id\":\"4042\",\"skillType\":\"013\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4042Name\","
                    + "\"pic\":\"skill_1024\",\"shootSound\":\"skill_1024.mp3\",\"desc\":\"SkillConfig_4042Desc\","
                    + "\"use_desc\":\"SkillConfig_4042UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"7\",\"changeType\":\"speedPercent\","
                    + "\"changeValue\":\"-0.5\"},"
                    + "\"4043\":{\"id\":\"4043\",\"skillType\":\"013\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4043Name\","
                    + "\"pic\":\"skill_1024\",\"shootSound\":\"skill_1024.mp3\",\"desc\":\"SkillConfig_4043Desc\","
                    + "\"use_desc\":\"SkillConfig_4043UseDesc\",\"type\":\"shoot\",\"cdTime\":\"16\",\"changeTime\":\"9\",\"changeType\":\"speedPercent\","
                    + "\"changeValue\":\"-0.5\"},"
                    + "\"4044\":{\"id\":\"4044\",\"skillType\":\"013\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4044Name\","
                    + "\"pic\":\"skill_1024\",\"shootSound\":\"skill_1024.mp3\",\"desc\":\"SkillConfig_4044Desc\","
                    + "\"use_desc\":\"SkillConfig_4044UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"13\",\"changeType\":\"speedPercent\","
                    + "\"changeValue\":\"-0.5\"},"
                    + "\"1028\":{\"id\":\"1028\",\"skillType\":\"014\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"13\",\"aim_type\":\"2\",\"owner_tank\":\"0\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1028Name\","
                    + "\"pic\":\"skill_1028\",\"shootSound\":\"skill_1028.mp3\",\"desc\":\"SkillConfig_1028Desc\","
                    + "\"use_desc\":\"SkillConfig_1028UseDesc\",\"type\":\"shootServerAll\",\"cdTime\":\"1\",\"changeTime\":\"0\",\"changeType\":\"serverBloodRand,serverSound\","
                    + "\"changeValue\":\"-0.2,skill_1028_server.mp3\"},"
                    + "\"4045\":{\"id\":\"4045\",\"skillType\":\"014\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4045Name\","
                    + "\"pic\":\"skill_1028\",\"shootSound\":\"skill_1028.mp3\",\"desc\":\"SkillConfig_4045Desc\","
                    + "\"use_desc\":\"SkillConfig_4045UseDesc\",\"type\":\"shootServerAll\",\"cdTime\":\"1\",\"changeTime\":\"0\",\"changeType\":\"serverBloodRand,serverSound\","
                    + "\"changeValue\":\"-0.4,skill_1028_server.mp3\"},"
                    + "\"4046\":{\"id\":\"4046\",\"skillType\":\"014\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"0\",\"max_limit\":\"3\",\"name\":\"SkillConfig_4046Name\","
                    + "\"pic\":\"skill_1028\",\"shootSound\":\"skill_1028.mp3\",\"desc\":\"SkillConfig_4046Desc\","
                    + "\"use_desc\":\"SkillConfig_4046UseDesc\",\"type\":\"shootServerAll\",\"cdTime\":\"1\",\"changeTime\":\"0\",\"changeType\":\"serverBloodRand,serverSound\","
                    + "\"changeValue\":\"-0.6,skill_1028_server.mp3\"},"
                    + "\"4047\":{\"id\":\"4047\",\"skillType\":\"014\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"0\",\"max_limit\":\"2\",\"name\":\"SkillConfig_4047Name\","
                    + "\"pic\":\"skill_1028\",\"shootSound\":\"skill_1028.mp3\",\"desc\":\"SkillConfig_4047Desc\","
                    + "\"use_desc\":\"SkillConfig_4047UseDesc\",\"type\":\"shootServerAll\",\"cdTime\":\"1\",\"changeTime\":\"0\",\"changeType\":\"serverBloodRand,serverSound\","
                    + "\"changeValue\":\"-0.8,skill_1028_server.mp3\"},"
                    + "\"4048\":{\"id\":\"4048\",\"skillType\":\"014\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"0\",\"max_limit\":\"2\",\"name\":\"SkillConfig_4048Name\","
                    + "\"pic\":\"skill_1028\",\"shootSound\":\"skill_1028.mp3\",\"desc\":\"SkillConfig_4048Desc\","
                    + "\"use_desc\":\"SkillConfig_4048UseDesc\",\"type\":\"shootServerAll\",\"cdTime\":\"1\",\"changeTime\":\"0\",\"changeType\":\"serverBloodRand,serverSound\","
                    + "\"changeValue\":\"-1.0,skill_1028_server.mp3\"},"
                    + "\"2001\":{\"id\":\"2001\",\"skillType\":\"015\",\"level\":\"1\",\"price\":\"4000\",\"tank_level\":\"3\",\"aim_type\":\"0\",\"owner_tank\":\"3\",\"max_limit\":\"3\",\"name\":\"SkillConfig_2001Name\","
                    + "\"pic\":\"skill_2003\",\"shootSound\":\"skill_2003.mp3\",\"desc\":\"SkillConfig_2001Desc\","
                    + "\"use_desc\":\"SkillConfig_2001UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"5\",\"changeTime\":\"10\",\"changeType\":\"speedPercent, allCdTime\","
                    + "\"changeValue\":\"0.1,-0.1\"},"
                    + "\"2002\":{\"id\":\"2002\",\"skillType\":\"015\",\"level\":\"2\",\"price\":\"9500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"3\",\"max_limit\":\"3\",\"name\":\"SkillConfig_2002Name\","
                    + "\"pic\":\"skill_2003\",\"shootSound\":\"skill_2003.mp3\",\"desc\":\"SkillConfig_2002Desc\","
                    + "\"use_desc\":\"SkillConfig_2002UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"5\",\"changeTime\":\"12\",\"changeType\":\"speedPercent, allCdTime\","
                    + "\"changeValue\":\"0.2,-0.3\"},"
                    + "\"2003\":{\"id\":\"2003\",\"skillType\":\"015\",\"level\":\"3\",\"price\":\"18000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"3\",\"max_limit\":\"3\",\"name\":\"SkillConfig_2003Name\","
                    + "\"pic\":\"skill_2003\",\"shootSound\":\"skill_2003.mp3\",\"desc\":\"SkillConfig_2003Desc\","
                    + "\"use_desc\":\"SkillConfig_2003UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"5\",\"changeTime\":\"15\",\"changeType\":\"speedPercent, allCdTime\","
                    + "\"changeValue\":\"0.2,-0.5\"},"
                    + "\"4049\":{\"id\":\"4049\",\"skillType\":\"015\",\"level\":\"4\",\"price\":\"31500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"3\",\"max_limit\":\"3\",\"name\":\"SkillConfig_4049Name\","
                    + "\"pic\":\"skill_2003\",\"shootSound\":\"skill_2003.mp3\",\"desc\":\"SkillConfig_4049Desc\","
                    + "\"use_desc\":\"SkillConfig_4049UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"5\",\"changeTime\":\"20\",\"changeType\":\"speedPercent, allCdTime\","
                    + "\"changeValue\":\"0.2,-0.5\"},"
                    + "\"4050\":{\"id\":\"4050\",\"skillType\":\"015\",\"level\":\"5\",\"price\":\"51000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"3\",\"max_limit\":\"3\",\"name\":\"SkillConfig_4050Name\","
                    + "\"pic\":\"skill_2003\",\"shootSound\":\"skill_2003.mp3\",\"desc\":\"SkillConfig_4050Desc\","
                    + "\"use_desc\":\"SkillConfig_4050UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"5\",\"changeTime\":\"30\",\"changeType\":\"speedPercent, allCdTime\","
                    + "\"changeValue\":\"0.2,-0.5\"},"
                    + "\"2004\":{\"id\":\"2004\",\"skillType\":\"016\",\"level\":\"1\",\"price\":\"3000\",\"tank_level\":\"14\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_2004Name\","
                    + "\"pic\":\"skill_2004\",\"shootSound\":\"skill_2004.mp3\",\"desc\":\"SkillConfig_2004Desc\","
                    + "\"use_desc\":\"SkillConfig_2004UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"9\",\"changeType\":\"speedPercent, allCdTime\","
                    + "\"changeValue\":\"-0.1,1.0\"},"
                    + "\"4051\":{\"id\":\"4051\",\"skillType\":\"016\",\"level\":\"2\",\"price\":\"7500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4051Name\","
                    + "\"pic\":\"skill_2004\",\"shootSound\":\"skill_2004.mp3\",\"desc\":\"SkillConfig_4051Desc\","
                    + "\"use_desc\":\"SkillConfig_4051UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"11\",\"changeType\":\"speedPercent, allCdTime\","
                    + "\"changeValue\":\"-0.1,1.0\"},"
                    + "\"4052\":{\"id\":\"4052\",\"skillType\":\"016\",\"level\":\"3\",\"price\":\"14000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4052Name\","
                    + "\"pic\":\"skill_2004\",\"shootSound\":\"skill_2004.mp3\",\"desc\":\"SkillConfig_4052Desc\","
                    + "\"use_desc\":\"SkillConfig_4052UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"14\",\"changeType\":\"speedPercent, allCdTime\","
                    + "\"changeValue\":\"-0.2,1.0\"},"
                    + "\"4053\":{\"id\":\"4053\",\"skillType\":\"016\",\"level\":\"4\",\"price\":\"24500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4053Name\","
                    + "\"pic\":\"skill_2004\",\"shootSound\":\"skill_2004.mp3\",\"desc\":\"SkillConfig_4053Desc\","
                    + "\"use_desc\":\"SkillConfig_4053UseDesc\",\"type\":\"shoot\",\"cdTime\":\"16\",\"changeTime\":\"18\",\"changeType\":\"speedPercent, allCdTime\","
                    + "\"changeValue\":\"-0.2,1.0\"},"
                    + "\"4054\":{\"id\":\"4054\",\"skillType\":\"016\",\"level\":\"5\",\"price\":\"40000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4054Name\","
                    + "\"pic\":\"skill_2004\",\"shootSound\":\"skill_2004.mp3\",\"desc\":\"SkillConfig_4054Desc\","
                    + "\"use_desc\":\"SkillConfig_4054UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"25\",\"changeType\":\"speedPercent, allCdTime\","
                    + "\"changeValue\":\"-0.2,1.0\"},"
                    + "\"3004\":{\"id\":\"3004\",\"skillType\":\"017\",\"level\":\"1\",\"price\":\"3000\",\"tank_level\":\"50\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_3004Name\","
                    + "\"pic\":\"skill_3004\",\"shootSound\":\"skill_3004.mp3\",\"desc\":\"SkillConfig_3004Desc\","
                    + "\"use_desc\":\"SkillConfig_3004UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"15\",\"changeTime\":\"7\",\"changeType\":\"shootRatio\","
                    + "\"changeValue\":\"1.0\"},"
                    + "\"4055\":{\"id\":\"4055\",\"skillType\":\"017\",\"level\":\"2\",\"price\":\"7500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4055Name\","
                    + "\"pic\":\"skill_3004\",\"shootSound\":\"skill_3004.mp3\",\"desc\":\"SkillConfig_4055Desc\","
                    + "\"use_desc\":\"SkillConfig_4055UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"14\",\"changeTime\":\"9\",\"changeType\":\"shootRatio\","
                    + "\"changeValue\":\"1.0\"},"
                    + "\"4056\":{\"id\":\"4056\",\"skillType\":\"017\",\"level\":\"3\",\"price\":\"14000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4056Name\","
                    + "\"pic\":\"skill_3004\",\"shootSound\":\"skill_3004.mp3\",\"desc\":\"SkillConfig_4056Desc\","
                    + "\"use_desc\":\"SkillConfig_4056UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"13\",\"changeTime\":\"13\",\"changeType\":\"shootRatio\","
                    + "\"changeValue\":\"1.0\"},"
                    + "\"4057\":{\"id\":\"4057\",\"skillType\":\"017\",\"level\":\"4\",\"price\":\"24500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4057Name\","
                    + "\"pic\":\"skill_3004\",\"shootSound\":\"skill_3004.mp3\",\"desc\":\"SkillConfig_4057Desc\","
                    + "\"use_desc\":\"SkillConfig_4057UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"12\",\"changeTime\":\"18\",\"changeType\":\"shootRatio\","
                    + "\"changeValue\":\"1.0\"},"
                    + "\"4058\":{\"id\":\"4058\",\"skillType\":\"017\",\"level\":\"5\",\"price\":\"40000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4058Name\","
                    + "\"pic\":\"skill_3004\",\"shootSound\":\"skill_3004.mp3\",\"desc\":\"SkillConfig_4058Desc\","
                    + "\"use_desc\":\"SkillConfig_4058UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"10\",\"changeTime\":\"25\",\"changeType\":\"shootRatio\","
                    + "\"changeValue\":\"1.0\"},"
                    + "\"1101\":{\"id\":\"1101\",\"skillType\":\"018\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"8\",\"aim_type\":\"2\",\"owner_tank\":\"3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1101Name\","
                    + "\"pic\":\"skill_1101\",\"shootSound\":\"skill_1101.mp3\",\"desc\":\"SkillConfig_1101Desc\","
                    + "\"use_desc\":\"SkillConfig_1101UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"15\",\"changeTime\":\"3\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1101_server\"},"
                    + "\"4059\":{\"id\":\"4059\",\"skillType\":\"018\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4059Name\","
                    + "\"pic\":\"skill_1101\",\"shootSound\":\"skill_1101.mp3\",\"desc\":\"SkillConfig_4059Desc\","
                    + "\"use_desc\":\"SkillConfig_4059UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"13\",\"changeTime\":\"5\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1101_server\"},"
                    + "\"4060\":{\"id\":\"4060\",\"skillType\":\"018\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4060Name\","
                    + "\"pic\":\"skill_1101\",\"shootSound\":\"skill_1101.mp3\",\"desc\":\"SkillConfig_4060Desc\","
                    + "\"use_desc\":\"SkillConfig_4060UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"11\",\"changeTime\":\"7\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1101_server\"},"
                    + "\"4061\":{\"id\":\"4061\",\"skillType\":\"018\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4061Name\","
                    + "\"pic\":\"skill_1101\",\"shootSound\":\"skill_1101.mp3\",\"desc\":\"SkillConfig_4061Desc\","
                    + "\"use_desc\":\"SkillConfig_4061UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"8\",\"changeTime\":\"9\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1101_server\"},"
                    + "\"4062\":{\"id\":\"4062\",\"skillType\":\"018\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4062Name\","
                    + "\"pic\":\"skill_1101\",\"shootSound\":\"skill_1101.mp3\",\"desc\":\"SkillConfig_4062Desc\","
                    + "\"use_desc\":\"SkillConfig_4062UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"2\",\"changeTime\":\"13\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1101_server\"},"
                    + "\"1102\":{\"id\":\"1102\",\"skillType\":\"019\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"8\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1102Name\","
                    + "\"pic\":\"skill_1102\",\"shootSound\":\"skill_1102.mp3\",\"desc\":\"SkillConfig_1102Desc\","
                    + "\"use_desc\":\"SkillConfig_1102UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"15\",\"changeTime\":\"3\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1102_server\"},"
                    + "\"4063\":{\"id\":\"4063\",\"skillType\":\"019\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4063Name\","
                    + "\"pic\":\"skill_1102\",\"shootSound\":\"skill_1102.mp3\",\"desc\":\"SkillConfig_4063Desc\","
                    + "\"use_desc\":\"SkillConfig_4063UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"13\",\"changeTime\":\"5\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1102_server\"},"
                    + "\"4064\":{\"id\":\"4064\",\"skillType\":\"019\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4064Name\","
                    + "\"pic\":\"skill_1102\",\"shootSound\":\"skill_1102.mp3\",\"desc\":\"SkillConfig_4064Desc\","
                    + "\"use_desc\":\"SkillConfig_4064UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"11\",\"changeTime\":\"7\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1102_server\"},"
                    + "\"4065\":{\"id\":\"4065\",\"skillType\":\"019\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4065Name\","
                    + "\"pic\":\"skill_1102\",\"shootSound\":\"skill_1102.mp3\",\"desc\":\"SkillConfig_4065Desc\","
                    + "\"use_desc\":\"SkillConfig_4065UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"8\",\"changeTime\":\"9\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1102_server\"},"
                    + "\"4096\":{\"id\":\"4096\",\"skillType\":\"019\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4096Name\","
                    + "\"pic\":\"skill_1102\",\"shootSound\":\"skill_1102.mp3\",\"desc\":\"SkillConfig_4096Desc\","
                    + "\"use_desc\":\"SkillConfig_4096UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"2\",\"changeTime\":\"13\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1102_server\"},"
                    + "\"1103\":{\"id\":\"1103\",\"skillType\":\"020\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"8\",\"aim_type\":\"2\",\"owner_tank\":\"1\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1103Name\","
                    + "\"pic\":\"skill_1103\",\"shootSound\":\"skill_1103.mp3\",\"desc\":\"SkillConfig_1103Desc\","
                    + "\"use_desc\":\"SkillConfig_1103UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"15\",\"changeTime\":\"3\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1103_server\"},"
                    + "\"4066\":{\"id\":\"4066\",\"skillType\":\"020\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"1\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4066Name\","
                    + "\"pic\":\"skill_1103\",\"shootSound\":\"skill_1103.mp3\",\"desc\":\"SkillConfig_4066Desc\","
                    + "\"use_desc\":\"SkillConfig_4066UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"13\",\"changeTime\":\"5\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1103_server\"},"
                    + "\"4067\":{\"id\":\"4067\",\"skillType\":\"020\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"1\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4067Name\","
                    + "\"pic\":\"skill_1103\",\"shootSound\":\"skill_1103.mp3\",\"desc\":\"SkillConfig_4067Desc\","
                    + "\"use_desc\":\"SkillConfig_4067UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"11\",\"changeTime\":\"7\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1103_server\"},"
                    + "\"4068\":{\"id\":\"4068\",\"skillType\":\"020\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"1\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4068Name\","
                    + "\"pic\":\"skill_1103\",\"shootSound\":\"skill_1103.mp3\",\"desc\":\"SkillConfig_4068Desc\","
                    + "\"use_desc\":\"SkillConfig_4068UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"8\",\"changeTime\":\"9\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1103_server\"},"
                    + "\"4069\":{\"id\":\"4069\",\"skillType\":\"020\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"1\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4069Name\","
                    + "\"pic\":\"skill_1103\",\"shootSound\":\"skill_1103.mp3\",\"desc\":\"SkillConfig_4069Desc\","
                    + "\"use_desc\":\"SkillConfig_4069UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"2\",\"changeTime\":\"13\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1103_server\"},"
                    + "\"1104\":{\"id\":\"1104\",\"skillType\":\"021\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"11\",\"aim_type\":\"2\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1104Name\","
                    + "\"pic\":\"skill_1104\",\"shootSound\":\"skill_1104.mp3\",\"desc\":\"SkillConfig_1104Desc\","
                    + "\"use_desc\":\"SkillConfig_1104UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"15\",\"changeTime\":\"3\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1104_server\"},"
                    + "\"4070\":{\"id\":\"4070\",\"skillType\":\"021\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4070Name\","
                    + "\"pic\":\"skill_1104\",\"shootSound\":\"skill_1104.mp3\",\"desc\":\"SkillConfig_4070Desc\","
                    + "\"use_desc\":\"SkillConfig_4070UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"13\",\"changeTime\":\"5\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1104_server\"},"
                    + "\"4071\":{\"id\":\"4071\",\"skillType\":\"021\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4071Name\","
                    + "\"pic\":\"skill_1104\",\"shootSound\":\"skill_1104.mp3\",\"desc\":\"SkillConfig_4071Desc\","
                    + "\"use_desc\":\"SkillConfig_4071UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"11\",\"changeTime\":\"7\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1104_server\"},"
                    + "\"4072\":{\"id\":\"4072\",\"skillType\":\"021\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4072Name\","
                    + "\"pic\":\"skill_1104\",\"shootSound\":\"skill_1104.mp3\",\"desc\":\"SkillConfig_4072Desc\","
                    + "\"use_desc\":\"SkillConfig_4072UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"8\",\"changeTime\":\"9\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1104_server\"},"
                    + "\"4073\":{\"id\":\"4073\",\"skillType\":\"021\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4073Name\","
                    + "\"pic\":\"skill_1104\",\"shootSound\":\"skill_1104.mp3\",\"desc\":\"SkillConfig_4073Desc\","
                    + "\"use_desc\":\"SkillConfig_4073UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"2\",\"changeTime\":\"13\",\"changeType\":\"serverPic\","
                    + "\"changeValue\":\"skill_1104_server\"},"
                    + "\"1105\":{\"id\":\"1105\",\"skillType\":\"022\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"11\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1105Name\","
                    + "\"pic\":\"skill_1105\",\"shootSound\":\"skill_1105.mp3\",\"desc\":\"SkillConfig_1105Desc\","
                    + "\"use_desc\":\"SkillConfig_1105UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"15\",\"changeTime\":\"3\",\"changeType\":\"serverShake\","
                    + "\"changeValue\":\"5\"},"
                    + "\"4074\":{\"id\":\"4074\",\"skillType\":\"022\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4074Name\","
                    + "\"pic\":\"skill_1105\",\"shootSound\":\"skill_1105.mp3\",\"desc\":\"SkillConfig_4074Desc\","
                    + "\"use_desc\":\"SkillConfig_4074UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"13\",\"changeTime\":\"5\",\"changeType\":\"serverShake\","
                    + "\"changeValue\":\"5\"},"
                    + "\"4075\":{\"id\":\"4075\",\"skillType\":\"022\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4075Name\","
                    + "\"pic\":\"skill_1105\",\"shootSound\":\"skill_1105.mp3\",\"desc\":\"SkillConfig_4075Desc\","
                    + "\"use_desc\":\"SkillConfig_4075UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"11\",\"changeTime\":\"7\",\"changeType\":\"serverShake\","
                    + "\"changeValue\":\"5\"},"
                    + "\"4076\":{\"id\":\"4076\",\"skillType\":\"022\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4076Name\","
                    + "\"pic\":\"skill_1105\",\"shootSound\":\"skill_1105.mp3\",\"desc\":\"SkillConfig_4076Desc\","
                    + "\"use_desc\":\"SkillConfig_4076UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"8\",\"changeTime\":\"9\",\"changeType\":\"serverShake\","
                    + "\"changeValue\":\"5\"},"
                    + "\"4077\":{\"id\":\"4077\",\"skillType\":\"022\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4077Name\","
                    + "\"pic\":\"skill_1105\",\"shootSound\":\"skill_1105.mp3\",\"desc\":\"SkillConfig_4077Desc\","
                    + "\"use_desc\":\"SkillConfig_4077UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"2\",\"changeTime\":\"13\",\"changeType\":\"serverShake\","
                    + "\"changeValue\":\"5\"},"
                    + "\"5001\":{\"id\":\"5001\",\"skillType\":\"100\",\"level\":\"1\",\"price\":\"0\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"10\",\"max_limit\":\"3\",\"name\":\"SkillConfig_5001Name\","
                    + "\"pic\":\"skill_5001\",\"shootSound\":\"skill_5001.mp3\",\"desc\":\"SkillConfig_5001Desc\","
                    + "\"use_desc\":\"SkillConfig_5001UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"30\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
                    + "\"changeValue\":\"0.2\"},"
                    + "\"5002\":{\"id\":\"5002\",\"skillType\":\"101\",\"level\":\"1\",\"price\":\"0\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"10\",\"max_limit\":\"3\",\"name\":\"SkillConfig_5002Name\","
                    + "\"pic\":\"skill_5002\",\"shootSound\":\"skill_5002.mp3\",\"desc\":\"SkillConfig_5002Desc\","
                    + "\"use_desc\":\"SkillConfig_5002UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"40\",\"changeTime\":\"13\",\"changeType\":\"shootRatio\","
                    + "\"changeValue\":\"1.0\"},"
                    + "\"5003\":{\"id\":\"5003\",\"skillType\":\"102\",\"level\":\"1\",\"price\":\"0\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"10\",\"max_limit\":\"3\",\"name\":\"SkillConfig_5003Name\","
                    + "\"pic\":\"skill_5003\",\"shootSound\":\"skill_5003.mp3\",\"desc\":\"SkillConfig_5003Desc\","
                    + "\"use_desc\":\"SkillConfig_5003UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"35\",\"changeTime\":\"14\",\"changeType\":\"beShootPercent,tankLifeFlash\","
                    + "\"changeValue\":\"-2.0,1.0\"},"
                    + "\"5004\":{\"id\":\"5004\",\"skillType\":\"103\",\"level\":\"1\",\"price\":\"0\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"10\",\"max_limit\":\"3\",\"name\":\"SkillConfig_5004Name\","
                    + "\"pic\":\"skill_5004\",\"shootSound\":\"skill_5004.mp3\",\"desc\":\"SkillConfig_5004Desc\","
                    + "\"use_desc\":\"SkillConfig_5004UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"30\",\"changeTime\":\"30\",\"changeType\":\"speedPercent, allCdTime\","
                    + "\"changeValue\":\"0.2,-0.5\"},"
                    + "\"5005\":{\"id\":\"5005\",\"skillType\":\"104\",\"level\":\"1\",\"price\":\"0\",\"tank_level\":\"0\",\"aim_type\":\"\",\"owner_tank\":\"10\",\"max_limit\":\"3\",\"name\":\"SkillConfig_5005Name\","
                    + "\"pic\":\"skill_5005\",\"shootSound\":\"skill_5005.mp3\",\"desc\":\"SkillConfig_5005Desc\","
                    + "\"use_desc\":\"SkillConfig_5005UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"30\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
                    + "\"changeValue\":\"-0.5\"},"
                    + "\"5006\":{\"id\":\"5006\",\"skillType\":\"051\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"12\",\"aim_type\":\"0\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5006Name\","
                    + "\"pic\":\"skill_5006\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5006Desc\","
                    + "\"use_desc\":\"SkillConfig_5006UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"8\",\"changeTime\":\"0\",\"changeType\":\"skillUse\","
                    + "\"changeValue\":\"1\"},"
                    + "\"5007\":{\"id\":\"5007\",\"skillType\":\"052\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"2\",\"aim_type\":\"0\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5007Name\","
                    + "\"pic\":\"skill_5007\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5007Desc\","
                    + "\"use_desc\":\"SkillConfig_5007UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"15\",\"changeTime\":\"5\",\"changeType\":\"shootRatio,speedPercent\","
                    + "\"changeValue\":\"0.1,0.05\"},"
                    + "\"5008\":{\"id\":\"5008\",\"skillType\":\"052\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5008Name\","
                    + "\"pic\":\"skill_5007\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5008Desc\","
                    + "\"use_desc\":\"SkillConfig_5008UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"13\",\"changeTime\":\"7\",\"changeType\":\"shootRatio,speedPercent\","
                    + "\"changeValue\":\"0.2,0.1\"},"
                    + "\"5009\":{\"id\":\"5009\",\"skillType\":\"052\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5009Name\","
                    + "\"pic\":\"skill_5007\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5009Desc\","
                    + "\"use_desc\":\"SkillConfig_5009UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"11\",\"changeTime\":\"10\",\"changeType\":\"shootRatio,speedPercent\","
                    + "\"changeValue\":\"0.3,0.15\"},"
                    + "\"5010\":{\"id\":\"5010\",\"skillType\":\"052\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5010Name\","
                    + "\"pic\":\"skill_5007\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5010Desc\","
                    + "\"use_desc\":\"SkillConfig_5010UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"8\",\"changeTime\":\"15\",\"changeType\":\"shootRatio,speedPercent\","
                    + "\"changeValue\":\"0.4,0.18\"},"
                    + "\"5011\":{\"id\":\"5011\",\"skillType\":\"052\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5011Name\","
                    + "\"pic\":\"skill_5007\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5011Desc\","
                    + "\"use_desc\":\"SkillConfig_5011UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"2\",\"changeTime\":\"25\",\"changeType\":\"shootRatio,speedPercent\","
                    + "\"changeValue\":\"0.5,0.2\"},"
                    + "\"5012\":{\"id\":\"5012\",\"skillType\":\"053\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"12\",\"aim_type\":\"0\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5012Name\","
                    + "\"pic\":\"skill_5012\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5012Desc\","
                    + "\"use_desc\":\"SkillConfig_5012UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"8\",\"changeTime\":\"0\",\"changeType\":\"skillNum\","
                    + "\"changeValue\":\"1\"},"
                    + "\"5013\":{\"id\":\"5013\",\"skillType\":\"054\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"5\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5013Name\","
                    + "\"pic\":\"skill_5013\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5013Desc\","
                    + "\"use_desc\":\"SkillConfig_5013UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"15\",\"changeTime\":\"5\",\"changeType\":\"shootRatio;speedPercent\","
                    + "\"changeValue\":\"0.05;-0.1\"},"
                    + "\"5014\":{\"id\":\"5014\",\"skillType\":\"054\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5014Name\","
                    + "\"pic\":\"skill_5013\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5014Desc\","
                    + "\"use_desc\":\"SkillConfig_5014UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"13\",\"changeTime\":\"7\",\"changeType\":\"shootRatio;speedPercent\","
                    + "\"changeValue\":\"0.10;-0.2\"},"
                    + "\"5015\":{\"id\":\"5015\",\"skillType\":\"054\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5015Name\","
                    + "\"pic\":\"skill_5013\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5015Desc\","
                    + "\"use_desc\":\"SkillConfig_5015UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"11\",\"changeTime\":\"10\",\"changeType\":\"shootRatio;speedPercent\","
                    + "\"changeValue\":\"0.15;-0.3\"},"
                    + "\"5016\":{\"id\":\"5016\",\"skillType\":\"054\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5016Name\","
                    + "\"pic\":\"skill_5013\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5016Desc\","
                    + "\"use_desc\":\"SkillConfig_5016UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"8\",\"changeTime\":\"15\",\"changeType\":\"shootRatio;speedPercent\","
                    + "\"changeValue\":\"0.20;-0.4\"},"
                    + "\"5017\":{\"id\":\"5017\",\"skillType\":\"054\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5017Name\","
                    + "\"pic\":\"skill_5013\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5017Desc\","
                    + "\"use_desc\":\"SkillConfig_5017UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"2\",\"changeTime\":\"25\",\"changeType\":\"shootRatio;speedPercent\","
                    + "\"changeValue\":\"0.25;-0.5\"},"
                    + "\"5018\":{\"id\":\"5018\",\"skillType\":\"055\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"8\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5018Name\","
                    + "\"pic\":\"skill_5018\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5018Desc\","
                    + "\"use_desc\":\"SkillConfig_5018UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"0\",\"changeType\":\"serverBloodAll\","
                    + "\"changeValue\":\"-0.1\"},"
                    + "\"5019\":{\"id\":\"5019\",\"skillType\":\"055\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5019Name\","
                    + "\"pic\":\"skill_5018\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5019Desc\","
                    + "\"use_desc\":\"SkillConfig_5019UseDesc\",\"type\":\"shoot\",\"cdTime\":\"13\",\"changeTime\":\"0\",\"changeType\":\"serverBloodAll\","
                    + "\"changeValue\":\"-0.15\"},"
                    + "\"5020\":{\"id\":\"5020\",\"skillType\":\"055\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5020Name\","
                    + "\"pic\":\"skill_5018\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5020Desc\","
                    + "\"use_desc\":\"SkillConfig_5020UseDesc\",\"type\":\"shoot\",\"cdTime\":\"11\",\"changeTime\":\"0\",\"changeType\":\"serverBloodAll\","
                    + "\"changeValue\":\"-0.20\"},"
                    + "\"5021\":{\"id\":\"5021\",\"skillType\":\"055\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5021Name\","
                    + "\"pic\":\"skill_5018\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5021Desc\","
                    + "\"use_desc\":\"SkillConfig_5021UseDesc\",\"type\":\"shoot\",\"cdTime\":\"8\",\"changeTime\":\"0\",\"changeType\":\"serverBloodAll\","
                    + "\"changeValue\":\"-0.25\"},"
                    + "\"5022\":{\"id\":\"5022\",\"skillType\":\"055\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5022Name\","
                    + "\"pic\":\"skill_5018\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5022Desc\","
                    + "\"use_desc\":\"SkillConfig_5022UseDesc\",\"type\":\"shoot\",\"cdTime\":\"2\",\"changeTime\":\"0\",\"changeType\":\"serverBloodAll\","
                    + "\"changeValue\":\"-0.30\"},"
                    + "\"5023\":{\"id\":\"5023\",\"skillType\":\"056\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"6\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5023Name\","
                    + "\"pic\":\"skill_5023\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5023Desc\","
                    + "\"use_desc\":\"SkillConfig_5023UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"0\",\"changeType\":\"serverBlood,nextLifeBlood\","
                    + "\"changeValue\":\"-0.1,-0.1\"},"
                    + "\"5024\":{\"id\":\"5024\",\"skillType\":\"056\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5024Name\","
                    + "\"pic\":\"skill_5023\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5024Desc\","
                    + "\"use_desc\":\"SkillConfig_5024UseDesc\",\"type\":\"shoot\",\"cdTime\":\"13\",\"changeTime\":\"0\",\"changeType\":\"serverBlood,nextLifeBlood\","
                    + "\"changeValue\":\"-0.15,-0.15\"},"
                    + "\"5025\":{\"id\":\"5025\",\"skillType\":\"056\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5025Name\","
                    + "\"pic\":\"skill_5023\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5025Desc\","
                    + "\"use_desc\":\"SkillConfig_5025UseDesc\",\"type\":\"shoot\",\"cdTime\":\"11\",\"changeTime\":\"0\",\"changeType\":\"serverBlood,nextLifeBlood\","
                    + "\"changeValue\":\"-0.2,-0.2\"},"
                    + "\"5026\":{\"id\":\"5026\",\"skillType\":\"056\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5026Name\","
                    + "\"pic\":\"skill_5023\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5026Desc\","
                    + "\"use_desc\":\"SkillConfig_5026UseDesc\",\"type\":\"shoot\",\"cdTime\":\"8\",\"changeTime\":\"0\",\"changeType\":\"serverBlood,nextLifeBlood\","
                    + "\"changeValue\":\"-0.25,-0.25\"},"
                    + "\"5027\":{\"id\":\"5027\",\"skillType\":\"056\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5027Name\","
                    + "\"pic\":\"skill_5023\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5027Desc\","
                    + "\"use_desc\":\"SkillConfig_5027UseDesc\",\"type\":\"shoot\",\"cdTime\":\"2\",\"changeTime\":\"0\",\"changeType\":\"serverBlood,nextLifeBlood\","
                    + "\"changeValue\":\"-0.3,-0.3\"},"
                    + "\"5028\":{\"id\":\"5028\",\"skillType\":\"057\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"8\",\"aim_type\":\"0\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5028Name\","
                    + "\"pic\":\"skill_5028\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5028Desc\","
                    + "\"use_desc\":\"SkillConfig_5028UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"15\",\"changeTime\":\"5\",\"changeType\":\"shootRatio,serverBlood\","
                    + "\"changeValue\":\"0.1,0.05\"},"
                    + "\"5029\":{\"id\":\"5029\",\"skillType\":\"057\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5029Name\","
                    + "\"pic\":\"skill_5028\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5029Desc\","
                    + "\"use_desc\":\"SkillConfig_5029UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"13\",\"changeTime\":\"7\",\"changeType\":\"shootRatio,serverBlood\","
                    + "\"changeValue\":\"0.2,0.1\"},"
                    + "\"5030\":{\"id\":\"5030\",\"skillType\":\"057\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5030Name\","
                    + "\"pic\":\"skill_5028\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5030Desc\","
                    + "\"use_desc\":\"SkillConfig_5030UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"11\",\"changeTime\":\"10\",\"changeType\":\"shootRatio,serverBlood\","
                    + "\"changeValue\":\"0.3,0.15\"},"
                    + "\"5031\":{\"id\":\"5031\",\"skillType\":\"057\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5031Name\","
                    + "\"pic\":\"skill_5028\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5031Desc\","
                    + "\"use_desc\":\"SkillConfig_5031UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"8\",\"changeTime\":\"15\",\"changeType\":\"shootRatio,serverBlood\","
                    + "\"changeValue\":\"0.4,0.18\"},"
                    + "\"5032\":{\"id\":\"5032\",\"skillType\":\"057\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5032Name\","
                    + "\"pic\":\"skill_5028\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5032Desc\","
                    + "\"use_desc\":\"SkillConfig_5032UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"2\",\"changeTime\":\"25\",\"changeType\":\"shootRatio,serverBlood\","
                    + "\"changeValue\":\"0.5,0.2\"},"
                    + "\"5033\":{\"id\":\"5033\",\"skillType\":\"058\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"8\",\"aim_type\":\"0\",\"owner_tank\":\"5;6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5033Name\","
                    + "\"pic\":\"skill_5033\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5033Desc\","
                    + "\"use_desc\":\"SkillConfig_5033UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"8\",\"changeTime\":\"15\",\"changeType\":\"bloodReflect\","
                    + "\"changeValue\":\"1\"},"
                    + "\"5034\":{\"id\":\"5034\",\"skillType\":\"059\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"8\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5034Name\","
                    + "\"pic\":\"skill_5034\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5034Desc\","
                    + "\"use_desc\":\"SkillConfig_5034UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"15\",\"changeTime\":\"0\",\"changeType\":\"serverBlood;serverBloodAll\","
                    + "\"changeValue\":\"0.2;0.1\"},"
                    + "\"5035\":{\"id\":\"5035\",\"skillType\":\"059\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5035Name\","
                    + "\"pic\":\"skill_5034\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5035Desc\","
                    + "\"use_desc\":\"SkillConfig_5035UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"13\",\"changeTime\":\"0\",\"changeType\":\"serverBlood;serverBloodAll\","
                    + "\"changeValue\":\"0.2;0.12\"},"
                    + "\"5036\":{\"id\":\"5036\",\"skillType\":\"059\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5036Name\","
                    + "\"pic\":\"skill_5034\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5036Desc\","
                    + "\"use_desc\":\"SkillConfig_5036UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"11\",\"changeTime\":\"0\",\"changeType\":\"serverBlood;serverBloodAll\","
                    + "\"changeValue\":\"0.2;0.14\"},"
                    + "\"5037\":{\"id\":\"5037\",\"skillType\":\"059\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5037Name\","
                    + "\"pic\":\"skill_5034\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5037Desc\","
                    + "\"use_desc\":\"SkillConfig_5037UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"8\",\"changeTime\":\"0\",\"changeType\":\"serverBlood;serverBloodAll\","
                    + "\"changeValue\":\"0.2;0.17\"},"
                    + "\"5038\":{\"id\":\"5038\",\"skillType\":\"059\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5038Name\","
                    + "\"pic\":\"skill_5034\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5038Desc\","
                    + "\"use_desc\":\"SkillConfig_5038UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"2\",\"changeTime\":\"0\",\"changeType\":\"serverBlood;serverBloodAll\","
                    + "\"changeValue\":\"0.2;0.2\"}}";
            // The skill table is parsed on every refresh. It is keyed by skill id as a string.
            JSONObject skillConfig = new JSONObject(skillConfigStr);

            // 第一行插槽对应0-2号技能，第二行对应3-5号技能
            for (int i = 0; i < skillContainer1.getChildCount(); i++) {
                bindSkillSlot(skillContainer1, tankLevel, tankEquipSkillArray, unlockArray, skillConfig, i, i);
            }
            for (int i = 0; i < skillContainer1.getChildCount(); i++) {
                bindSkillSlot(skillContainer2, tankLevel, tankEquipSkillArray, unlockArray, skillConfig, i, i + 3);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Binds one skill slot view. Argument i is the child position within the given row. Argument j
     * is the slot number across both rows, 0 to 5, and it indexes stepValues, the equipped-skill
     * list and the red-dot flags.
     */
    private void bindSkillSlot(LinearLayout skillContainer2, final int tankLevel, String[] tankEquipSkillArray, JSONArray unlockArray, JSONObject skillConfig,
            int i, final int j) {
        try {
            RelativeLayout relativeLayout = (RelativeLayout) skillContainer2.getChildAt(i);
            CustomImageView containerView = (CustomImageView) relativeLayout.findViewById(R.id.skill_container);
            ImageView picImage = (ImageView) relativeLayout.findViewById(R.id.skill_pic);
            ImageView redImage = (ImageView) relativeLayout.findViewById(R.id.skill_red_point);

            // Red dots are indexed by the global slot number j, so the flags for the second row
            // are entries 3 to 5. A missing or short array hides the dot. An entry that is not an
            // Integer leaves the dot in whatever state it already had.
            if (unlockArray != null && j < unlockArray.length()) {
                Object unlockObj = unlockArray.get(j);
                if (unlockObj != null && unlockObj instanceof Integer) {
                    if ((Integer) unlockObj == 1)
                        redImage.setVisibility(View.VISIBLE);
                    else
                        redImage.setVisibility(View.GONE);
                }
            } else {
                redImage.setVisibility(View.GONE);
            }

            // A slot opens once the tank level reaches stepValues[j]. Open slots show the equipped
            // skill icon or the add icon, and closed slots show the lock.
            if (tankLevel >= GameResources.stepValues[j]) {
                // An empty tankEquipSkill still splits into one element, the empty string, so
                // without this check slot 0 would look up the key "" in the skill table. A "0"
                // entry marks an equipped slot as empty.
                if (!tankEquipSkill.equals("") && j < tankEquipSkillArray.length && !tankEquipSkillArray[j].equals("0")) {
                    // 显示已装备技能的图标
                    JSONObject skillObj = skillConfig.getJSONObject(tankEquipSkillArray[j]);
                    picImage.setImageResource(ResourceUtils.getResourceId(this, skillObj.getString("pic"), "drawable"));
                } else {
                    picImage.setImageResource(R.drawable.equip_add);
                }
            } else {
                picImage.setImageResource(R.drawable.equip_lock);
            }

            containerView.setOnClickListener(new SingleClickListener() {

                @Override
                protected void onSingleClick(View v) {
                    AnalyticsTracker.trackEvent(context, "mycar_skill");
                    if (soundPool != null)
                        soundPool.play("ui_click.mp3");
                    // tankLevel is the value captured when the slot was bound, not a fresh read.
                    // It changes only when initMessageHandler rebinds the slots.
                    if (tankLevel >= GameResources.stepValues[j]) {
                        Intent intent4 = new Intent(MyTeamActivity.this, SkillShowActivity.class);
                        // 传递小车的类型到技能界面
                        intent4.putExtra("tankType", String.valueOf(getTankType(tankIndex)));
                        startActivity(intent4);
                        // This opens the same skill screen as the watch-skill button, but only for
                        // open slots.
                        overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                    } else {
                        // The toast names the level needed for this slot, taken from the same
                        // stepValues entry as the check above.
                        toast.showSuccess(getResources().getString(R.string.PercentView_openLocation_leval,
                                String.valueOf(GameResources.stepValues[j])));
                    }
                }
            });
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * 从用户小车信息中获取TankName
     * 
     * @return
     */
    private String getTankName() {
        // The empty string is returned if the stored tank data cannot be read or decoded.
        String tankName = "";
        try {
            String tankInfoStr = AccountStore.getTankInfo();
            JSONArray tankInfo = new JSONArray(tankInfoStr);
            JSONObject tankObj = tankInfo.getJSONObject(tankIndex);
            tankName = tankObj.getString("tank_name");
            tankName = URLDecoder.decode(tankName, "UTF-8");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);

        }

        return tankName;
    }

    // 车箱详情刷新
    private void refreshTankDetail() {
        // 载入Tank图片
        tankImage.setImageResource(GameResources.tankForIcons[getTankType(tankIndex) - 1]);
        tankTypeText.setText(getString(GameResources.propertyLabels[getTankType(tankIndex) - 1]));

        // 初始化小车属性进度条
        // 1、设置对应startText
        String allTankStatsStr = TankStats.getTankStats(String.valueOf(getTankType(tankIndex)), this);

        // The stats string is comma-separated. Fields 0 to 5 are current/max pairs for the three
        // attributes: attribute i uses fields 2i and 2i+1. Field 6 is the fight power.
        String allFightPower = allTankStatsStr.split(",")[6];
        fightPowerText.setText(getResources().getString(R.string.UserHome_effectiveness) + allFightPower);

        for (int i = 0; i < 3; i++) {
            // The three attribute rows are found by id in the activity layout, not inside the
            // pager pages.
            LinearLayout linearLayout = (LinearLayout) findViewById(GameResources.tankInfoPropertyIds[i]);
            TankTextView typeText = (TankTextView) linearLayout.findViewById(R.id.tank_info_type);
            TankTextView currText = (TankTextView) linearLayout.findViewById(R.id.tank_info_attack_current);
            TankTextView maxText = (TankTextView) linearLayout.findViewById(R.id.tank_info_attack_max);
            // Rows 0 to 2 take their labels from attributeLabels in the same order as the stats
            // pairs.
            typeText.setText(getString(GameResources.attributeLabels[i]));

            // 更新各个属性进度条的最大和当前值
            currText.setText(allTankStatsStr.split(",")[i * 2] + "/");
            maxText.setText(allTankStatsStr.split(",")[i * 2 + 1]);

            // 更新对应属性的当前进度
            // 2、更新可用Tank ProgressView
            // 1.初始化数据
            for (int j = 0; j < 5; j++) {
                ImageView imageView = (ImageView) linearLayout.findViewById(GameResources.propertyProgressIds[j]);
                // All five cells are hidden before the counts are parsed, so a failure later in
                // this pass leaves no stale cells visible.
                imageView.setVisibility(View.GONE);
            }

            // 2.解析数据
            String equipSlotsStr = TankStats.getEquipmentSlots(i,
                    String.valueOf(tankIndex + 1));

            Logger.logInfo("nums+++" + equipSlotsStr);
            // 获得可用槽数量、满槽总量
            String currNumStr = equipSlotsStr.split(",")[0];
            String allNumStr = equipSlotsStr.split(",")[1];
            int currNum = Integer.parseInt(currNumStr);
            int allNum = Integer.parseInt(allNumStr);

            // 3.更新界面属性槽数
            for (int k = 0; k < 5; k++) {
                ImageView imageView = (ImageView) linearLayout.findViewById(GameResources.propertyProgressIds[k]);

                // At most five cells exist. Any total above 5 shows all five, and any available
                // count at or above the total fills every visible cell.
                if (k < allNum)
                    imageView.setVisibility(View.VISIBLE);
                else
                    imageView.setVisibility(View.GONE);

                // 可用进度
                imageView.setImageResource(R.drawable.rectangle_progress_out);
                if (k < currNum)
                    imageView.setImageResource(R.drawable.rectangle_progress_in);
            }
        }
    }

    // 刷新换车、技能购买状态
    private void refreshTankButtons() {
        // 已拥有该车
        if (tankStatus.equals("1")) {
            // Renaming and the skill slots are offered only for owned tanks. Tanks not yet owned
            // show the description text instead.
            changeNameView.setVisibility(View.VISIBLE);
            tankDescText.setVisibility(View.GONE);
            skillContainer.setVisibility(View.VISIBLE);

            // 设置换车按钮文字
            changeTankButton.setText(getResources().getString(R.string.myCarList_configureCar));
            // 设置技能按钮文字
            watchSkillButton.setText(getResources().getString(R.string.myCarList_makeSkills));
        } else {
            changeNameView.setVisibility(View.GONE);
            tankDescText.setVisibility(View.VISIBLE);
            skillContainer.setVisibility(View.GONE);

            // 设置换车按钮文字
            changeTankButton.setText(getResources().getString(R.string.myCarList_buyCar));
            watchSkillButton.setText(getResources().getString(R.string.myCarList_lookSkills));
        }

        // 刷新车箱名称

        nameText.setText(tankName);

        // 计算等级经验
        updateLevelProgress();
    }

    /**
     * 更新等级进度
     */
    private void updateLevelProgress() {
        // The bar image is decoded from resources on every call. The scaled copy replaces it only
        // for display.
        Bitmap orgImg = BitmapFactory.decodeResource(getResources(), R.drawable.myinfo_level_progress);
        int orgWidth = orgImg.getWidth();
        int orgHeight = orgImg.getHeight();

        // 车箱评分、等级、对应积分区间
        int currTankLevel = TankStats.getTankLevelByScore(tankScore);
        Logger.logInfo("currTankLevel+++" + currTankLevel + "tankScore+++" + tankScore);

        levelText.setText(String.valueOf(currTankLevel));

        JSONArray expTableArray;
        try {
            expTableArray = new JSONArray(GameData.expTableJson);

            // The table entry at index level - 1 is the score where the current level starts, and
            // the entry at index level is where the next level starts. The level is treated as
            // 1-based. Only levels below the table length have a next threshold. Any higher level
            // falls to the full-bar branch.
            if (currTankLevel < expTableArray.length()) {
                String currLevelStandScore = expTableArray.getString(currTankLevel - 1);
                String nextLevelStandScore = expTableArray.getString(currTankLevel);
                // 经验进度多少比例（小数）
                float rate = (float) (Integer.parseInt(tankScore) - Integer.parseInt(currLevelStandScore))
                        / (Integer.parseInt(nextLevelStandScore) - Integer.parseInt(currLevelStandScore));
                int newImgWidth = (int) (rate * orgWidth);
                Logger.logInfo("tankScore+++" + tankScore + "currLevelStandScore+++" + currLevelStandScore + "nextLevelStandScore+++" + nextLevelStandScore + "currTankLevel+++"
                        + currTankLevel + "newWidth+++" + newImgWidth);
                // Bitmap.createScaledBitmap rejects a width of 0, so a score sitting exactly on
                // the level threshold hides the bar instead of scaling it. For example, score 100
                // with level bounds 100 and 200 gives rate 0 and width 0.
                if (newImgWidth != 0) {
                    orgImg = Bitmap.createScaledBitmap(orgImg, newImgWidth, orgHeight, true);
                    progressImage.setVisibility(View.VISIBLE);
                    progressImage.setImageBitmap(orgImg);
                } else {
                    progressImage.setVisibility(View.INVISIBLE);
                }

                // 评分进度
                scoreContainer.setVisibility(View.VISIBLE);
                scoreFullText.setVisibility(View.INVISIBLE);
                // The current score and the next threshold are shown as a "score/next" pair, and
                // the full-score label is hidden.
                scoreCurrText.setText(tankScore + "/");
                scoreNextText.setText(nextLevelStandScore);
            } else {
                // At or past the last level in the table there is no next threshold. The unscaled
                // full bar is shown, and the score pair is replaced by the full-score label.
                progressImage.setVisibility(View.VISIBLE);
                progressImage.setImageResource(R.drawable.myinfo_level_progress);
                scoreContainer.setVisibility(View.GONE);
                scoreFullText.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    // 刷新普通货币、高级货币显示
    private void refreshCurrency() {
        // Gold is formatted through TankStats.identity, while coin is shown as stored.
        // refreshCoinAndGold does the same.
        String userGold = application.getUserGold();

        String userCoin = application.getUserCoin();
        Logger.logInfo("userGold+++" + userGold);

        // 格式化userGold
        userGold = TankStats.identity(userGold);

        goldText.setText(userGold);
        coinText.setText(userCoin);
    }

    private void showRenameDialog() {
        AnalyticsTracker.trackEvent(context, "tank_change_name");
        if (soundPool != null)
            soundPool.play("ui_click.mp3");

        // The tank is identified to the dialog by its 1-based number, tankIndex + 1. The current
        // name is read fresh from the store rather than from the field.
        new ChangeTankNameDialog(context, getTankName(), String.valueOf(tankIndex + 1),
                networkConnected, new ChangeTankNameDialog.Callback() {

                    @Override
                    public void onNameChanged() {
                        // 刷新车箱名
                        refreshTankName();
                    }

                    @Override
                    public void onLoginTimeout() {
                        showLoginTimeoutDialog();
                    }

                    @Override
                    public void onDismiss() {
                        if (soundPool != null)
                            soundPool.play("menuhide.mp3");
                    }

                });
    }

    /**
     * 刷新车箱名称
     */
    private void refreshTankName() {
        try {
            String tankInfoStr = AccountStore.getTankInfo();
            JSONArray tankInfo = new JSONArray(tankInfoStr);
            JSONObject tankObj = tankInfo.getJSONObject(tankIndex);
            String _tankName = tankObj.getString("tank_name");
            _tankName = URLDecoder.decode(_tankName, "UTF-8");
            // Only the label is updated here. The tankName field keeps its old value until the
            // next full refresh.
            nameText.setText(_tankName);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);

        }
    }

    /** 登录超时，提示重新登录 **/
    private void showLoginTimeoutDialog() {
        new BluePopWindow(context, getResources().getString(R.string.Encode_loginTimeOut), getResources().getString(R.string.Encode_relogin), true, new BluePopWindow.ExitCallback() {

            @Override
            public void onExit() {
                // The loading dialog is closed before logging out, so it is not left attached to a
                // finishing activity.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Logout is invoked on the base class explicitly.
                MyTeamActivity.super.logout();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Balances are read again each time the screen returns to the front, for example after the
        // shop screens launched from here.
        refreshCurrency();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the screen restarts, the current AppConfig.state is sent again if the service is
        // connected.
        if (tankService != null) {
            tankService.resumeMusic(AppConfig.state);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onNetworkChanged() {
        super.onNetworkChanged();
        Logger.logInfo("netWorkState:" + networkConnected);
        // The icon colour follows networkConnected, which the base class updates before this
        // callback.
        if (networkConnected)
            wifiImage.setImageResource(R.drawable.wifi_green);
        else
            wifiImage.setImageResource(R.drawable.wifi_red);

        WifiStatePopup.showWifiState(MyTeamActivity.this, wifiImage, wifiName);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The toast is cancelled so it does not stay over the next screen.
        toast.cancel();
    }

    @Override
    protected void initSoundPool() {
        super.initSoundPool();
        if (soundPool != null) {
            // These sounds are loaded into the shared pool on top of whatever the base class
            // loads.
            String[] ids = { "menuhide.mp3", "ui_conform.mp3", "car_1_speak.mp3", "car_2_speak.mp3", "car_3_speak.mp3", "car_4_speak.mp3", };
            soundPool.load(ids);
        }
    }

    @Override
    public void onBackPressed() {
        if (soundPool != null)
            soundPool.play("ui_back.mp3");
        // Back uses the same exit animation as the on-screen back button.
        AnimationHelper.animateOutAndFinish(this, titleLayout);
    }

    /** 根据index获取tank_type **/
    private int getTankType(int tankIndex) {
        // 0 is returned when the stored tank array cannot be parsed or has no entry at this index.
        int type = 0;
        try {
            String tankInfoStr = AccountStore.getTankInfo();
            JSONArray tankInfo = new JSONArray(tankInfoStr);
            JSONObject tankObj = tankInfo.getJSONObject(tankIndex);
            String typeStr = tankObj.getString("tank_type");
            Logger.logInfo("type = " + typeStr + "----" + tankInfo.toString());
            type = Integer.parseInt(typeStr);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return type;

    }

}
