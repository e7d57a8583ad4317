/*
 * Maps view names to fixed integer ids through the nested ViewIds holder, which FirstPageFragment
 * reads to find its buttons. The 218 values run from 2131165184 to 2131165401 without gaps, one
 * per field, in the character-code order of the names, so uppercase names come before lowercase
 * ones. Most fields are set where they are declared; five are blank finals assigned in the static
 * initializer at the end of ViewIds, which changes how and when readers get their values. An id
 * that no view in the inflated layout carries makes findViewById return null for it.
 */
package com.fenvolio.tchlauncher;

/**
 * Holds nothing but the nested ViewIds class; all data lives in static fields there.
 */
public final class AppResources {

    /**
     * Each field names one view id, and every value is currently distinct. Two fields with the
     * same number would make both names find the same view, so a new entry needs an unused number,
     * such as 2131165402 after the current top value.
     */
    public static final class ViewIds {

        /**
         * Base of the sequence: each following field is one higher, so a field's value is
         * 2131165184 plus its position counting from zero. For example, CTRL at position 1 is
         * 2131165185.
         */
        public static final int ALT = 2131165184;
        public static final int CTRL = 2131165185;
        public static final int FUNCTION = 2131165186;
        public static final int META = 2131165187;
        public static final int SHIFT = 2131165188;
        public static final int SYM = 2131165189;
        /**
         * Lowercase names start here because capital letters have lower character codes than
         * lowercase ones, so SYM at 2131165189 is directly followed by aboutTagBtn at 2131165190.
         */
        public static final int aboutTagBtn = 2131165190;
        public static final int aboutTagLeftView = 2131165191;
        public static final int aboutTagText = 2131165192;
        public static final int action_bar = 2131165193;
        public static final int action_bar_activity_content = 2131165194;
        public static final int action_bar_container = 2131165195;
        public static final int action_bar_root = 2131165196;
        public static final int action_bar_spinner = 2131165197;
        public static final int action_bar_subtitle = 2131165198;
        public static final int action_bar_title = 2131165199;
        public static final int action_container = 2131165200;
        public static final int action_context_bar = 2131165201;
        public static final int action_divider = 2131165202;
        public static final int action_image = 2131165203;
        public static final int action_menu_divider = 2131165204;
        public static final int action_menu_presenter = 2131165205;
        public static final int action_mode_bar = 2131165206;
        public static final int action_mode_bar_stub = 2131165207;
        public static final int action_mode_close_button = 2131165208;
        public static final int action_text = 2131165209;
        public static final int actions = 2131165210;
        public static final int activity_chooser_view_content = 2131165211;
        public static final int add = 2131165212;
        public static final int alertTitle = 2131165213;
        public static final int all = 2131165214;
        public static final int always = 2131165215;
        public static final int async = 2131165216;
        public static final int backBtn = 2131165217;
        public static final int barrier = 2131165218;
        public static final int baseView = 2131165219;
        public static final int beginning = 2131165220;
        public static final int blockView = 2131165221;
        public static final int blocking = 2131165222;
        public static final int bottom = 2131165223;
        public static final int btnView = 2131165224;
        public static final int btn_cancel = 2131165225;
        public static final int btn_update = 2131165226;
        public static final int buttonPanel = 2131165227;
        public static final int buttonView_line = 2131165228;
        public static final int cancelBtn = 2131165229;
        public static final int cardView = 2131165230;
        public static final int center = 2131165231;
        public static final int center_horizontal = 2131165232;
        public static final int center_vertical = 2131165233;
        public static final int chains = 2131165234;
        public static final int changeLauncherBtn = 2131165235;
        public static final int checkbox = 2131165236;
        public static final int choiceBtn = 2131165237;
        public static final int chronometer = 2131165238;
        public static final int clearNameBtn = 2131165239;
        public static final int clearPwdBtn = 2131165240;
        public static final int clip_horizontal = 2131165241;
        public static final int clip_vertical = 2131165242;
        public static final int collapseActionView = 2131165243;
        public static final int content = 2131165244;
        public static final int contentPanel = 2131165245;
        public static final int custom = 2131165246;
        public static final int customPanel = 2131165247;
        public static final int dateTxt = 2131165248;
        public static final int decor_content_parent = 2131165249;
        public static final int default_activity_button = 2131165250;
        public static final int dimensions = 2131165251;
        public static final int direct = 2131165252;
        public static final int disableHome = 2131165253;
        public static final int edit_query = 2131165254;
        public static final int end = 2131165255;
        public static final int exitBtn = 2131165256;
        public static final int expand_activities_button = 2131165257;
        public static final int expanded_menu = 2131165258;
        public static final int fill = 2131165259;
        public static final int fill_horizontal = 2131165260;
        public static final int fill_vertical = 2131165261;
        public static final int forever = 2131165262;
        public static final int fragmentGroupView = 2131165263;
        public static final int glide_custom_view_target_tag = 2131165264;
        public static final int gone = 2131165265;
        public static final int groups = 2131165266;
        public static final int hint = 2131165267;
        public static final int home = 2131165268;
        public static final int homeAsUp = 2131165269;
        public static final int icon = 2131165270;
        public static final int icon_group = 2131165271;
        public static final int ifRoom = 2131165272;
        public static final int image = 2131165273;
        public static final int info = 2131165274;
        public static final int invisible = 2131165275;
        public static final int italic = 2131165276;
        public static final int item_touch_helper_previous_elevation = 2131165277;
        public static final int left = 2131165278;
        public static final int leftBtn = 2131165279;
        /**
         * Order is by character code, not by word. line1, line3, line_view and linearLayout differ
         * at the fifth character, where '1' < '3' < '_' < 'e', giving 2131165280 to 2131165283.
         */
        public static final int line1 = 2131165280;
        public static final int line3 = 2131165281;
        public static final int line_view = 2131165282;
        public static final int linearLayout = 2131165283;
        public static final int listMode = 2131165284;
        public static final int list_item = 2131165285;
        public static final int loadingImgView = 2131165286;
        public static final int loadingView = 2131165287;
        /**
         * A name that is a prefix of another sorts first, so localBtn takes 2131165288 and
         * localBtn2 takes the next value.
         */
        public static final int localBtn = 2131165288;
        public static final int localBtn2 = 2131165289;
        public static final int loginBtn = 2131165290;
        public static final int m1 = 2131165291;
        public static final int message = 2131165292;
        public static final int middle = 2131165293;
        public static final int moduleIconView = 2131165294;
        public static final int moduleNameTxt = 2131165295;
        /**
         * FirstPageFragment.getModulesViewId returns R.id.modulesViewInFirstPage rather than this
         * field, so changing this value alone does not change which view that method names.
         */
        public static final int modulesViewInFirstPage = 2131165296;
        public static final int modulesViewInSecondPage = 2131165297;
        public static final int multiply = 2131165298;
        public static final int nameEditView = 2131165299;
        public static final int negativeButton = 2131165300;
        public static final int negativeButtonView = 2131165301;
        public static final int never = 2131165302;
        public static final int noNetView = 2131165303;
        public static final int none = 2131165304;
        public static final int normal = 2131165305;
        public static final int notification_background = 2131165306;
        public static final int notification_main_column = 2131165307;
        public static final int notification_main_column_container = 2131165308;
        /**
         * Declared without a value and set in the static block below, so it is not a constant
         * variable. Readers load it from ViewIds at run time instead of having 2131165309 copied
         * into their own code, and it cannot be used as a switch case label. FirstPageFragment
         * looks up the button that opens the class app with it.
         */
        public static final int openClassBtn;
        public static final int openFileBtn = 2131165310;
        public static final int openFolderBtn = 2131165311;
        public static final int packed = 2131165312;
        public static final int parent = 2131165313;
        public static final int parentPanel = 2131165314;
        public static final int percent = 2131165315;
        public static final int photoView = 2131165316;
        public static final int photoViewInInfo = 2131165317;
        public static final int pointView1 = 2131165318;
        public static final int pointView2 = 2131165319;
        public static final int pointViewGroup = 2131165320;
        public static final int positiveButton = 2131165321;
        public static final int positiveButtonView = 2131165322;
        /**
         * A blank final like openClassBtn. Its value, 2131165323, fills the gap between
         * positiveButtonView and progressGroup, which keeps the sequence unbroken.
         */
        public static final int prepareLessonsBtn;
        public static final int progressGroup = 2131165324;
        public static final int progressView = 2131165325;
        public static final int progress_circular = 2131165326;
        public static final int progress_horizontal = 2131165327;
        public static final int pwdEditView = 2131165328;
        public static final int radio = 2131165329;
        public static final int right = 2131165330;
        public static final int right_icon = 2131165331;
        public static final int right_side = 2131165332;
        public static final int schoolNameTxt = 2131165333;
        public static final int schoolWebTxt = 2131165334;
        public static final int screen = 2131165335;
        /**
         * FirstPageFragment refers to this field by exactly this spelling, so a rename has to
         * change both places. Its value, 2131165336, is set in the static block.
         */
        public static final int screenSycBtn;
        public static final int scrollIndicatorDown = 2131165337;
        public static final int scrollIndicatorUp = 2131165338;
        public static final int scrollView = 2131165339;
        public static final int search_badge = 2131165340;
        public static final int search_bar = 2131165341;
        public static final int search_button = 2131165342;
        public static final int search_close_btn = 2131165343;
        public static final int search_edit_frame = 2131165344;
        public static final int search_go_btn = 2131165345;
        public static final int search_mag_icon = 2131165346;
        public static final int search_plate = 2131165347;
        public static final int search_src_text = 2131165348;
        public static final int search_voice_btn = 2131165349;
        public static final int select_dialog_listview = 2131165350;
        public static final int shortcut = 2131165351;
        public static final int showCustom = 2131165352;
        public static final int showHome = 2131165353;
        public static final int showPwdBtn = 2131165354;
        public static final int showTitle = 2131165355;
        public static final int spacer = 2131165356;
        public static final int split_action_bar = 2131165357;
        public static final int spread = 2131165358;
        public static final int spread_inside = 2131165359;
        public static final int src_atop = 2131165360;
        public static final int src_in = 2131165361;
        public static final int src_over = 2131165362;
        public static final int standard = 2131165363;
        public static final int start = 2131165364;
        public static final int stateTagBtn = 2131165365;
        public static final int stateTagLeftView = 2131165366;
        public static final int stateTagText = 2131165367;
        /**
         * Set to 2131165368 in the static block. FirstPageFragment binds its second-module click
         * to this id.
         */
        public static final int statisticsBtn;
        public static final int submenuarrow = 2131165369;
        public static final int submit_area = 2131165370;
        public static final int tabMode = 2131165371;
        public static final int tag_app_info = 2131165372;
        public static final int tag_transition_group = 2131165373;
        public static final int text = 2131165374;
        public static final int text2 = 2131165375;
        public static final int textSpacerNoButtons = 2131165376;
        public static final int textSpacerNoTitle = 2131165377;
        public static final int time = 2131165378;
        public static final int timeTxt = 2131165379;
        public static final int title = 2131165380;
        public static final int titleDividerNoCustom = 2131165381;
        public static final int titleTxt = 2131165382;
        public static final int title_template = 2131165383;
        public static final int top = 2131165384;
        public static final int topPanel = 2131165385;
        public static final int uniform = 2131165386;
        public static final int up = 2131165387;
        public static final int uptateBtn = 2131165388;
        public static final int uptateTagView = 2131165389;
        public static final int useLogo = 2131165390;
        public static final int userNameTxt = 2131165391;
        public static final int versionLoadingView = 2131165392;
        public static final int versionTxt = 2131165393;
        public static final int viewPager = 2131165394;
        /**
         * The last of the five blank finals. FirstPageFragment binds its third-module click to
         * this id, which is set to 2131165395 below.
         */
        public static final int webLibraryBtn;
        public static final int webView = 2131165396;
        public static final int wifiNameTxt = 2131165397;
        public static final int wifiStateImgView = 2131165398;
        public static final int withText = 2131165399;
        public static final int wrap = 2131165400;
        /**
         * Top of the range: 2131165401 is 217 above the base, matching the 218 fields in all.
         */
        public static final int wrap_content = 2131165401;

        static {
            // Runs once, when ViewIds is first initialized. Reading any of these five fields
            // triggers that initialization, while reading a constant field does not, because its
            // value is already in the reader's code. Java requires each static blank final to be
            // assigned exactly once, here.
            openClassBtn = 2131165309;
            prepareLessonsBtn = 2131165323;
            screenSycBtn = 2131165336;
            statisticsBtn = 2131165368;
            webLibraryBtn = 2131165395;
        }
    }
}
