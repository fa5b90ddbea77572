/*
 * Shows the player's tank garage: a swipeable pager plus a horizontal tank list for choosing a
 * tank, and a detail panel for the chosen one with its stats, equipment slots, skill slots, level
 * progress, currencies and owned/buy buttons. Every view reads its tank data from the JSON array
 * returned by AccountStore.getTankInfo, using tankIndex as the shared array position. The pager,
 * the list and onCreate all select a tank by setting tankIndex and calling loadSelectedTank. That
 * method caches the tank's fields and then redraws the panel through the refresh methods. Buttons
 * and slots open the shop, equipment and skill screens, or a rename dialog whose callback redraws
 * only the name.
 */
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
import com.melmerix.tank.skill.SkillConfig;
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
 * Pager callbacks come from LazyViewPager; sound, the application object, network state and logout
 * are inherited from BaseActivity.
 */
public class MyTeamActivity extends BaseActivity implements LazyViewPager.OnPageChangeListener {
    private CustomToast toast;
    private LoadingToastDialog loadingDialog;

    // 选中车箱的信息
    private String tankName, tankEquipment, tankHasSkill, tankEquipSkill, tankStatus, tankScore;
    /**
     * Zero-based position of the selected tank, shared by the pager page, the list row and the
     * JSON arrays. It starts at 0, so onCreate first shows the first stored tank.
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
        // Registered in the shared activity stack here and removed again in onDestroy.
        ActivityStack.getInstance().addActivity(this);
        Logger.logInfo("onCreate");
        setContentView(R.layout.activity_myteam);
        Logger.logInfo("onCreate");
        // The order matters: views must be bound before the pager and adapter use them, and
        // loadSelectedTank needs both the bound views and tankAdapter.
        bindViews();
        setupTankPager();
        loadSelectedTank();
    }

    /**
     * 初始化车库ViewPager
     */
    private void setupTankPager() {
        // 创建Fragment并添加到集合中
        List<Fragment> listFragment = new ArrayList<Fragment>();
        // The pager gets one page for each entry in the stored tank array, so the page count
        // always matches the list. Each page receives its index under "position".
        String userInfo = AccountStore.getTankInfo();
        try {
            JSONArray userTanks = new JSONArray(userInfo);
            for (int i = 0; i < userTanks.length(); i++) {
                MyteamFragment myteamFragment = new MyteamFragment();
                // 传递页面位置到Fragment
                Bundle argsBundle = new Bundle();
                argsBundle.putInt("position", i);
                myteamFragment.setArguments(argsBundle);

                listFragment.add(myteamFragment);
            }

            FragmentTabPagerAdapter myAdapter = new FragmentTabPagerAdapter(getSupportFragmentManager(), listFragment);
            // The pager view must already be bound by bindViews, which onCreate calls before
            // this method.
            viewPager.setAdapter(myAdapter);
            // From here on, swiping to a page calls onPageSelected, which loads that tank.
            viewPager.setOnPageChangeListener(this);
        } catch (JSONException e) {
            // If the stored string is not a JSON array, the pager is left without an adapter and
            // the screen shows no pages.
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Gives other classes the sound player inherited from BaseActivity; it is null when no player
     * was set up.
     */
    public SoundPlayer getSoundPlayer() {
        return soundPool;
    }

    private void bindViews() {
        toast = new CustomToast(this);
        loadingDialog = new LoadingToastDialog(this);

        // Looked up before sizePagerContainer and the adapter setup further down, both of which
        // use these fields.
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
        // All six views share one SingleClickListener, and its switch on the view id decides what
        // happens.
        changeNameView.setOnClickListener(clickListener);

        // Must run after viewPagerContainer has been found, because it resizes that view's layout
        // params.
        sizePagerContainer();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // 设置RecyclerView 布局
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tankRecycler.setLayoutManager(linearLayoutManager);
        // 设置Adapter
        tankAdapter = new TankTeamRecycleAdapter(MyTeamActivity.this);
        tankRecycler.setAdapter(tankAdapter);
        // 设置Item点击监听
        tankAdapter.setOnItemClickListener(itemClickListener);
    }

    // 根据分辨率设置界面
    private void sizePagerContainer() {
        // 获取屏幕宽度
        int allWidthPixels = ScreenUtil.getScreenWidth(this);
        Logger.logInfo("allWidthPixels:" + allWidthPixels);

        // 动态设置父容器大小(约占屏宽的65.3%)
        RelativeLayout.LayoutParams viewPagerConLp = (RelativeLayout.LayoutParams) viewPagerContainer
                .getLayoutParams();
        // The multiplication comes first so integer division keeps precision. For example, a
        // 1920-pixel screen gives 1920 * 1260 / 1928 = 1254 pixels.
        viewPagerConLp.width = allWidthPixels * 1260 / 1928;
        viewPagerContainer.setLayoutParams(viewPagerConLp);

    }

    /**
     * One handler for the back button, the currency labels and the two action buttons. Every
     * branch plays its sound only if the inherited player exists.
     */
    SingleClickListener clickListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()) {
            case R.id.top_back:
                if (soundPool != null)
                    soundPool.play("ui_back.mp3");
                AnimationHelper.animateOutAndFinish(MyTeamActivity.this, titleLayout);
                break;
            case R.id.textview_coin:
                if (soundPool != null)
                    soundPool.play("ui_conform.mp3");
                Intent intent = new Intent(MyTeamActivity.this, ShopActivity.class);
                // Type 0 opens the shop from the coin label and type 1 from the gold label;
                // ShopActivity reads this extra.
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
                // only by a successful loadSelectedTank.
                if (tankStatus.equals("1")) {
                    AnalyticsTracker.trackEvent(context, "mycar_equipment");
                    Intent intent1 = new Intent(MyTeamActivity.this, EquipChangeActivity.class);
                    intent1.putExtra("equipType", 0);
                    // Here the equipment screen receives tank_type as an int, while the skill
                    // screen below receives it as a String.
                    intent1.putExtra("tankType", getTankType(tankIndex));
                    startActivity(intent1);
                } else {
                    // The shop URL comes from the default ApiClient instance and opens in whatever
                    // app handles ACTION_VIEW for that URI.
                    String shopUrl = ApiClient.getDefaultInstance().shopsUrl;
                    Logger.logInfo("url=" + shopUrl);
                    Uri uri = Uri.parse(shopUrl);
                    Intent vivit = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(vivit);
                }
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
            // Tapping row 4 also scrolls the list to row 5; any other row only moves the pager.
            if (position == 4) {
                // Moving the pager to a different page fires onPageSelected, which reloads the
                // tank and scrolls the list through refreshTankList.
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
        // Stored before the reload, because every helper it calls reads tankIndex.
        tankIndex = position;

        // 刷新当前车箱信息
        loadSelectedTank();
    }

    /**
     * 读取当前车箱数据并刷新界面
     */
    private void loadSelectedTank() {
        try {
            String userInfo = AccountStore.getTankInfo();
            JSONArray userTanks = new JSONArray(userInfo);
            // The static table has six entries and is indexed by tankIndex, in the same order as
            // the user's tanks. This method reads only each entry's descTank key, which names a
            // string resource.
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
            // An index past the table's six entries throws JSONException; the catch below then
            // leaves the whole panel unchanged.
            JSONObject tankConfig = new JSONArray(tankConfigStr).getJSONObject(tankIndex);
            Logger.logInfo(tankConfig.toString());
            // Turns the descTank name into a string resource id at run time, so each name in the
            // table must exist as a string resource.
            String tankDesc = getString(ResourceUtils.getResourceId(this, tankConfig.getString("descTank"), "string"));

            // These fields are cached for later use: the buttons, the click handlers and the level
            // bar read them without parsing the store again.
            JSONObject tankObj = userTanks.getJSONObject(tankIndex);
            tankName = tankObj.getString("tank_name");
            // Tank names are stored URL-encoded, so "%41+b" becomes "A b".
            tankName = URLDecoder.decode(tankName, "UTF-8");
            tankEquipment = tankObj.getString("tank_equipment");
            tankHasSkill = tankObj.getString("tank_has_skill");
            tankEquipSkill = tankObj.getString("tank_equip_skill");
            tankStatus = tankObj.getString("status");
            tankScore = tankObj.getString("tank_score");
            // The level comes from the score, and refreshSkillSlots uses it to decide which slots
            // are locked.
            int tankLevel = TankStats.getTankLevelByScore(tankScore);

            tankDescText.setText(tankDesc);
            // The refresh calls only run after every field above has been set. refreshTankButtons
            // depends on tankStatus and tankName, and on tankScore through updateLevelProgress.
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
        goldText.setText(TankStats.formatGold(application.getUserGold()));
    }

    // 刷新技能设置
    private void refreshSkillSlots(int tankLevel) {
        // 初始化加载技能插槽(包含等级锁、技能红点提示、技能页面跳转)
        String[] tankEquipSkillArray = tankEquipSkill.split(",");

        // 读取技能插槽的红点提示状态
        String unlockStr = AccountStore.getEncrypted("skill_container_unlock" + application.getUserIdString() + String.valueOf(tankIndex + 1));
        // The red-dot flags are stored per user and per tank under a key that ends with the
        // one-based tank number, tankIndex + 1.
        Logger.logInfo("userInfo" + unlockStr);

        try {
            JSONArray unlockArray = null;
            // An empty stored value leaves unlockArray null, and bindSkillSlot then hides every
            // red dot.
            if (!unlockStr.equals(""))
                unlockArray = new JSONArray(unlockStr);

            String skillConfigStr = SkillConfig.SKILL_TABLE;
            // SKILL_TABLE is a JSON object keyed by skill id, and bindSkillSlot uses it to look up
            // each equipped skill's icon.
            JSONObject skillConfig = new JSONObject(skillConfigStr);

            // 第一行插槽对应0-2号技能，第二行对应3-5号技能
            for (int i = 0; i < skillContainer1.getChildCount(); i++) {
                // The first row's child i is bound as skill slot i.
                bindSkillSlot(skillContainer1, tankLevel, tankEquipSkillArray, unlockArray, skillConfig, i, i);
            }
            // Both loops take their count from the first row.
            for (int i = 0; i < skillContainer1.getChildCount(); i++) {
                // The second row's child i is bound as skill slot i + 3. With three children per
                // row, the row covers slots 3, 4 and 5.
                bindSkillSlot(skillContainer2, tankLevel, tankEquipSkillArray, unlockArray, skillConfig, i, i + 3);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Slot j selects the unlock level, the equipped-skill entry and the red-dot flag. i is only
     * the child position inside the given row.
     */
    private void bindSkillSlot(LinearLayout skillContainer2, final int tankLevel, String[] tankEquipSkillArray, JSONArray unlockArray, JSONObject skillConfig,
            int i, final int j) {
        try {
            // Each child must be a RelativeLayout holding the three ids looked up below, or the
            // cast or the calls on the found views fail.
            RelativeLayout relativeLayout = (RelativeLayout) skillContainer2.getChildAt(i);
            CustomImageView containerView = (CustomImageView) relativeLayout.findViewById(R.id.skill_container);
            ImageView picImage = (ImageView) relativeLayout.findViewById(R.id.skill_pic);
            ImageView redImage = (ImageView) relativeLayout.findViewById(R.id.skill_red_point);

            // The red dot shows only when flag j is the Integer 1. Any other Integer hides it, and
            // a non-Integer value leaves its visibility unchanged.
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

            // GameResources.stepValues[j] is the lowest tank level at which slot j opens, and the
            // same test is repeated in the click handler.
            if (tankLevel >= GameResources.stepValues[j]) {
                // An unlocked slot shows the equipped skill when its entry exists and is not "0".
                // An empty list, a missing entry or "0" shows the add icon.
                if (!tankEquipSkill.equals("") && j < tankEquipSkillArray.length && !tankEquipSkillArray[j].equals("0")) {
                    // 显示已装备技能的图标
                    JSONObject skillObj = skillConfig.getJSONObject(tankEquipSkillArray[j]);
                    // The skill's "pic" value is resolved by name as a drawable resource.
                    picImage.setImageResource(ResourceUtils.getResourceId(this, skillObj.getString("pic"), "drawable"));
                } else {
                    picImage.setImageResource(R.drawable.equip_add);
                }
            } else {
                // A locked slot always shows the lock icon, even if a skill id is stored for it.
                picImage.setImageResource(R.drawable.equip_lock);
            }

            // A fresh listener replaces the old one on every rebind, so each slot keeps the level
            // from its latest load.
            containerView.setOnClickListener(new SingleClickListener() {

                @Override
                protected void onSingleClick(View v) {
                    AnalyticsTracker.trackEvent(context, "mycar_skill");
                    if (soundPool != null)
                        soundPool.play("ui_click.mp3");
                    // tankLevel is the value captured when the slot was bound, not a fresh read.
                    // It changes only when loadSelectedTank rebinds the slots.
                    if (tankLevel >= GameResources.stepValues[j]) {
                        Intent intent4 = new Intent(MyTeamActivity.this, SkillShowActivity.class);
                        // 传递小车的类型到技能界面
                        intent4.putExtra("tankType", String.valueOf(getTankType(tankIndex)));
                        startActivity(intent4);
                        overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                    } else {
                        // The toast shows the required level for this slot, taken from
                        // stepValues[j].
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
        // Returns "" when the store cannot be parsed, and the rename dialog then opens with that
        // empty name.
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
        // tank_type is used one-based: type 1 maps to element 0 of the GameResources icon and
        // label arrays.
        tankTypeText.setText(getString(GameResources.propertyLabels[getTankType(tankIndex) - 1]));

        // 初始化小车属性进度条
        // 1、设置对应startText
        String allTankStatsStr = TankStats.getTankStats(String.valueOf(getTankType(tankIndex)), this);

        // The stats string is comma-separated: elements 0 to 5 are current/max pairs for the three
        // attributes and element 6 is the fight power.
        String allFightPower = allTankStatsStr.split(",")[6];
        fightPowerText.setText(getResources().getString(R.string.UserHome_effectiveness) + allFightPower);

        // Three attribute rows, one per id in GameResources.tankInfoPropertyIds; row i reads pair
        // i * 2 and i * 2 + 1, so row 1 reads elements 2 and 3.
        for (int i = 0; i < 3; i++) {
            LinearLayout linearLayout = (LinearLayout) findViewById(GameResources.tankInfoPropertyIds[i]);
            TankTextView typeText = (TankTextView) linearLayout.findViewById(R.id.tank_info_type);
            TankTextView currText = (TankTextView) linearLayout.findViewById(R.id.tank_info_attack_current);
            TankTextView maxText = (TankTextView) linearLayout.findViewById(R.id.tank_info_attack_max);
            typeText.setText(getString(GameResources.attributeLabels[i]));

            // 更新各个属性进度条的最大和当前值
            currText.setText(allTankStatsStr.split(",")[i * 2] + "/");
            maxText.setText(allTankStatsStr.split(",")[i * 2 + 1]);

            // 更新对应属性的当前进度
            // 2、更新可用Tank ProgressView
            // 1.初始化数据
            for (int j = 0; j < 5; j++) {
                // Every one of the five slot images is hidden first, so slots from the previously
                // shown tank cannot stay visible.
                ImageView imageView = (ImageView) linearLayout.findViewById(GameResources.propertyProgressIds[j]);
                imageView.setVisibility(View.GONE);
            }

            // 2.解析数据
            String equipSlotsStr = TankStats.getEquipmentSlots(i,
                    String.valueOf(tankIndex + 1));

            Logger.logInfo("nums+++" + equipSlotsStr);
            // 获得可用槽数量、满槽总量
            String currNumStr = equipSlotsStr.split(",")[0];
            // TankStats.getEquipmentSlots returns "filled,total" for attribute i of the one-based
            // tank number; fewer than two parts throws ArrayIndexOutOfBoundsException, which is
            // not caught here.
            String allNumStr = equipSlotsStr.split(",")[1];
            int currNum = Integer.parseInt(currNumStr);
            int allNum = Integer.parseInt(allNumStr);

            // 3.更新界面属性槽数
            for (int k = 0; k < 5; k++) {
                ImageView imageView = (ImageView) linearLayout.findViewById(GameResources.propertyProgressIds[k]);

                // Shows as many of the five images as total says. With total 3 and filled 2,
                // images 0 and 1 are filled, image 2 is an outline and images 3 and 4 stay hidden.
                if (k < allNum)
                    imageView.setVisibility(View.VISIBLE);
                else
                    imageView.setVisibility(View.GONE);

                // 可用进度
                imageView.setImageResource(R.drawable.rectangle_progress_out);
                // The outline is set first and replaced for filled slots, so reused images never
                // keep an old filled state.
                if (k < currNum)
                    imageView.setImageResource(R.drawable.rectangle_progress_in);
            }
        }
    }

    // 刷新换车、技能购买状态
    private void refreshTankButtons() {
        // 已拥有该车
        if (tankStatus.equals("1")) {
            // For an owned tank (status "1"), renaming and the skill slots are shown and the
            // description is hidden.
            changeNameView.setVisibility(View.VISIBLE);
            tankDescText.setVisibility(View.GONE);
            skillContainer.setVisibility(View.VISIBLE);

            // 设置换车按钮文字
            changeTankButton.setText(getResources().getString(R.string.myCarList_configureCar));
            // 设置技能按钮文字
            watchSkillButton.setText(getResources().getString(R.string.myCarList_makeSkills));
        } else {
            // For a tank that is not owned, the description replaces the skill slots and renaming
            // is hidden; the click handler sends the change button to the shop.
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
        // The full-width bar image is decoded on every call, and its size sets the width of a full
        // level.
        Bitmap orgImg = BitmapFactory.decodeResource(getResources(), R.drawable.myinfo_level_progress);
        int orgWidth = orgImg.getWidth();
        int orgHeight = orgImg.getHeight();

        // 车箱评分、等级、对应积分区间
        int currTankLevel = TankStats.getTankLevelByScore(tankScore);
        Logger.logInfo("currTankLevel+++" + currTankLevel + "tankScore+++" + tankScore);

        // The level is worked out again from tankScore instead of being passed in from
        // loadSelectedTank.
        levelText.setText(String.valueOf(currTankLevel));

        JSONArray expTableArray;
        try {
            // The experience table holds the score where each level starts: element level - 1 is
            // the current level's start and element level is the next level's start.
            expTableArray = new JSONArray(GameData.expTableJson);

            // A level whose next start is missing from the table counts as the top level and shows
            // a full bar with no numbers.
            if (currTankLevel < expTableArray.length()) {
                String currLevelStandScore = expTableArray.getString(currTankLevel - 1);
                String nextLevelStandScore = expTableArray.getString(currTankLevel);
                // 经验进度多少比例（小数）
                float rate = (float) (Integer.parseInt(tankScore) - Integer.parseInt(currLevelStandScore))
                        / (Integer.parseInt(nextLevelStandScore) - Integer.parseInt(currLevelStandScore));
                // The fraction of the level gained scales the bar's width. For example, with start
                // 100, next 200 and score 150, the rate is 0.5 and the bar is half width.
                int newImgWidth = (int) (rate * orgWidth);
                Logger.logInfo("tankScore+++" + tankScore + "currLevelStandScore+++" + currLevelStandScore + "nextLevelStandScore+++" + nextLevelStandScore + "currTankLevel+++"
                        + currTankLevel + "newWidth+++" + newImgWidth);
                // Width 0 is handled apart because Bitmap.createScaledBitmap rejects a width of 0;
                // the bar is hidden instead.
                if (newImgWidth != 0) {
                    orgImg = Bitmap.createScaledBitmap(orgImg, newImgWidth, orgHeight, true);
                    progressImage.setVisibility(View.VISIBLE);
                    progressImage.setImageBitmap(orgImg);
                } else {
                    progressImage.setVisibility(View.INVISIBLE);
                }

                // 评分进度
                scoreContainer.setVisibility(View.VISIBLE);
                // Within a level the "current/next" pair replaces the full-level label.
                scoreFullText.setVisibility(View.INVISIBLE);
                scoreCurrText.setText(tankScore + "/");
                scoreNextText.setText(nextLevelStandScore);
            } else {
                // At the top level the unscaled bar is shown and the score pair gives way to the
                // full-level label.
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
        // Gold is formatted through TankStats.formatGold, while coin is shown as stored.
        // refreshCoinAndGold does the same.
        String userGold = application.getUserGold();

        String userCoin = application.getUserCoin();
        Logger.logInfo("userGold+++" + userGold);

        // 格式化userGold
        userGold = TankStats.formatGold(userGold);

        goldText.setText(userGold);
        coinText.setText(userCoin);
    }

    /**
     * Opens the rename dialog with the stored name, the one-based tank number and the inherited
     * network flag.
     */
    private void showRenameDialog() {
        AnalyticsTracker.trackEvent(context, "tank_change_name");
        if (soundPool != null)
            soundPool.play("ui_click.mp3");

        // The dialog reports back through the callback: a changed name, a login timeout or its own
        // dismissal.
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
        // The store is read again after the dialog writes the new name. Only the label is updated;
        // the cached tankName field keeps the old value until the next loadSelectedTank.
        try {
            String tankInfoStr = AccountStore.getTankInfo();
            JSONArray tankInfo = new JSONArray(tankInfoStr);
            JSONObject tankObj = tankInfo.getJSONObject(tankIndex);
            String _tankName = tankObj.getString("tank_name");
            _tankName = URLDecoder.decode(_tankName, "UTF-8");
            nameText.setText(_tankName);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);

        }
    }

    /** 登录超时，提示重新登录 **/
    private void showLoginTimeoutDialog() {
        // The popup's exit button closes any open loading dialog and then logs out through
        // BaseActivity.
        new BluePopWindow(context, getResources().getString(R.string.Encode_loginTimeOut), getResources().getString(R.string.Encode_relogin), true, new BluePopWindow.ExitCallback() {

            @Override
            public void onExit() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The super. prefix names the outer activity's inherited logout, since the call is
                // made inside an anonymous class.
                MyTeamActivity.super.logout();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so coin and gold totals changed in the shop appear
        // without a tank reload.
        refreshCurrency();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the activity comes back from the stopped state, background music resumes in the
        // mode stored in AppConfig.state, if the inherited service exists.
        if (tankService != null) {
            tankService.resumeMusic(AppConfig.state);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes what onCreate added to ActivityStack.
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onNetworkChanged() {
        super.onNetworkChanged();
        Logger.logInfo("netWorkState:" + networkConnected);
        // BaseActivity updates networkConnected before this override runs; the Wi-Fi icon turns
        // green or red and the state popup is shown next to it.
        if (networkConnected)
            wifiImage.setImageResource(R.drawable.wifi_green);
        else
            wifiImage.setImageResource(R.drawable.wifi_red);

        WifiStatePopup.showWifiState(MyTeamActivity.this, wifiImage, wifiName);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the toast so it does not stay on screen after this activity is hidden.
        toast.cancel();
    }

    @Override
    protected void initSoundPool() {
        super.initSoundPool();
        // Adds this screen's clips to the player only if the base class created one.
        if (soundPool != null) {
            String[] ids = { "menuhide.mp3", "ui_conform.mp3", "car_1_speak.mp3", "car_2_speak.mp3", "car_3_speak.mp3", "car_4_speak.mp3", };
            soundPool.load(ids);
        }
    }

    @Override
    public void onBackPressed() {
        if (soundPool != null)
            soundPool.play("ui_back.mp3");
        // Leaves the same way as the top back button: the sound plays, then the title bar animates
        // out and the activity finishes.
        AnimationHelper.animateOutAndFinish(this, titleLayout);
    }

    /** 根据index获取tank_type **/
    private int getTankType(int tankIndex) {
        // Returns 0 when the store cannot be parsed, which the one-based lookups in
        // refreshTankDetail cannot use as an index.
        int type = 0;
        try {
            String tankInfoStr = AccountStore.getTankInfo();
            JSONArray tankInfo = new JSONArray(tankInfoStr);
            JSONObject tankObj = tankInfo.getJSONObject(tankIndex);
            // Unlike the name, tank_type is stored as a plain numeric string and is not
            // URL-decoded.
            String typeStr = tankObj.getString("tank_type");
            Logger.logInfo("type = " + typeStr + "----" + tankInfo.toString());
            // A value that is not a number throws NumberFormatException, which the JSONException
            // catch below does not handle.
            type = Integer.parseInt(typeStr);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return type;

    }

}
