/*
 * Translates text between cheat-sheet codes such as ":smile:" and emoji characters, using one
 * fixed table filled once in the static block. Each call to e() adds a code to the code-to-emoji
 * map. It also adds the reverse entry, unless that emoji already has a code. After the table is
 * built, every emoji key is sorted longest first. replaceCheatSheetEmojis uses the regex and the
 * forward map, while replaceUnicodeEmojis walks the text, tries the sorted list at each position
 * and writes the reverse map's code. Only e() writes the maps, and it is called only from the
 * static block, so both methods just read them.
 */
package com.elnonia.lib.emoji;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between emoji cheat-sheet codes (":smile:") and the emoji characters. Texts go to the
 * server with codes and are shown with characters. Codes that are not in the table stay as typed.
 */
public class EmojiMapUtil {

    /**
     * Group 1 is the code between the colons: lowercase letters, digits, underscore, plus and
     * minus. That covers every code in the table, including "+1", "-1", "8ball" and "100", while
     * capitals or spaces never match, so ":Smile:" stays as typed.
     */
    private static final Pattern CHEAT_SHEET_CODE = Pattern.compile(":([a-z0-9_+\\-]+):");

    /** code -> emoji, in table order */
    private static final Map<String, String> sCodeToEmoji = new LinkedHashMap<String, String>();
    /** emoji -> code; the first code listed for an emoji wins */
    private static final Map<String, String> sEmojiToCode = new HashMap<String, String>();
    /** all emoji of the table, longest first, so a sequence matches before its first part */
    private static final List<String> sEmojisLongestFirst;

    static {
        // The maps are declared above this block, so they exist before the first e() call. Where
        // several codes give one emoji, the order of these lines decides which code
        // replaceUnicodeEmojis writes.
        e("smile", 0x1F604);
        e("smiley", 0x1F603);
        e("grinning", 0x1F600);
        e("blush", 0x1F60A);
        // Written with the variation selector 0xFE0F. e() also registers the symbol without it for
        // the reverse direction, so either form turns into ":relaxed:".
        e("relaxed", 0x263A, 0xFE0F);
        e("wink", 0x1F609);
        e("heart_eyes", 0x1F60D);
        e("kissing_heart", 0x1F618);
        e("kissing_closed_eyes", 0x1F61A);
        e("kissing", 0x1F617);
        e("kissing_smiling_eyes", 0x1F619);
        e("stuck_out_tongue_winking_eye", 0x1F61C);
        e("stuck_out_tongue_closed_eyes", 0x1F61D);
        e("stuck_out_tongue", 0x1F61B);
        e("flushed", 0x1F633);
        e("grin", 0x1F601);
        e("pensive", 0x1F614);
        e("relieved", 0x1F60C);
        e("unamused", 0x1F612);
        e("disappointed", 0x1F61E);
        e("persevere", 0x1F623);
        e("cry", 0x1F622);
        e("joy", 0x1F602);
        e("sob", 0x1F62D);
        e("sleepy", 0x1F62A);
        e("disappointed_relieved", 0x1F625);
        e("cold_sweat", 0x1F630);
        e("sweat_smile", 0x1F605);
        e("sweat", 0x1F613);
        e("weary", 0x1F629);
        e("tired_face", 0x1F62B);
        e("fearful", 0x1F628);
        e("scream", 0x1F631);
        e("angry", 0x1F620);
        e("rage", 0x1F621);
        e("triumph", 0x1F624);
        e("confounded", 0x1F616);
        e("laughing", 0x1F606);
        // An alias: ":satisfied:" turns into the same emoji as ":laughing:", but that emoji turns
        // back into ":laughing:", because the reverse entry was taken one line earlier.
        e("satisfied", 0x1F606);
        e("yum", 0x1F60B);
        e("mask", 0x1F637);
        e("sunglasses", 0x1F60E);
        e("sleeping", 0x1F634);
        e("dizzy_face", 0x1F635);
        e("astonished", 0x1F632);
        e("worried", 0x1F61F);
        e("frowning", 0x1F626);
        e("anguished", 0x1F627);
        e("smiling_imp", 0x1F608);
        e("imp", 0x1F47F);
        e("open_mouth", 0x1F62E);
        e("grimacing", 0x1F62C);
        e("neutral_face", 0x1F610);
        e("confused", 0x1F615);
        e("hushed", 0x1F62F);
        e("no_mouth", 0x1F636);
        e("innocent", 0x1F607);
        e("smirk", 0x1F60F);
        e("expressionless", 0x1F611);
        e("man_with_gua_pi_mao", 0x1F472);
        e("man_with_turban", 0x1F473);
        e("cop", 0x1F46E);
        e("construction_worker", 0x1F477);
        e("guardsman", 0x1F482);
        e("baby", 0x1F476);
        e("boy", 0x1F466);
        e("girl", 0x1F467);
        e("man", 0x1F468);
        e("woman", 0x1F469);
        e("older_man", 0x1F474);
        e("older_woman", 0x1F475);
        e("person_with_blond_hair", 0x1F471);
        e("angel", 0x1F47C);
        e("princess", 0x1F478);
        e("smiley_cat", 0x1F63A);
        e("smile_cat", 0x1F638);
        e("heart_eyes_cat", 0x1F63B);
        e("kissing_cat", 0x1F63D);
        e("smirk_cat", 0x1F63C);
        e("scream_cat", 0x1F640);
        e("crying_cat_face", 0x1F63F);
        e("joy_cat", 0x1F639);
        e("pouting_cat", 0x1F63E);
        e("japanese_ogre", 0x1F479);
        e("japanese_goblin", 0x1F47A);
        e("see_no_evil", 0x1F648);
        e("hear_no_evil", 0x1F649);
        e("speak_no_evil", 0x1F64A);
        e("skull", 0x1F480);
        e("alien", 0x1F47D);
        e("hankey", 0x1F4A9);
        e("poop", 0x1F4A9);
        e("fire", 0x1F525);
        e("sparkles", 0x2728);
        e("star2", 0x1F31F);
        e("dizzy", 0x1F4AB);
        e("boom", 0x1F4A5);
        e("anger", 0x1F4A2);
        e("sweat_drops", 0x1F4A6);
        e("droplet", 0x1F4A7);
        e("zzz", 0x1F4A4);
        e("dash", 0x1F4A8);
        e("ear", 0x1F442);
        e("eyes", 0x1F440);
        e("nose", 0x1F443);
        e("tongue", 0x1F445);
        e("lips", 0x1F444);
        // "+1" comes before "thumbsup", so ":thumbsup:" becomes the emoji and then comes back as
        // ":+1:"; a round trip need not give back the code that was typed.
        e("+1", 0x1F44D);
        e("thumbsup", 0x1F44D);
        e("-1", 0x1F44E);
        e("thumbsdown", 0x1F44E);
        e("ok_hand", 0x1F44C);
        e("punch", 0x1F44A);
        e("facepunch", 0x1F44A);
        e("fist", 0x270A);
        e("v", 0x270C, 0xFE0F);
        e("wave", 0x1F44B);
        e("hand", 0x270B);
        e("raised_hand", 0x270B);
        e("open_hands", 0x1F450);
        e("point_up_2", 0x1F446);
        e("point_down", 0x1F447);
        e("point_right", 0x1F449);
        e("point_left", 0x1F448);
        e("raised_hands", 0x1F64C);
        e("pray", 0x1F64F);
        e("point_up", 0x261D, 0xFE0F);
        e("clap", 0x1F44F);
        e("muscle", 0x1F4AA);
        e("walking", 0x1F6B6);
        e("runner", 0x1F3C3);
        e("running", 0x1F3C3);
        e("dancer", 0x1F483);
        e("couple", 0x1F46B);
        e("family", 0x1F46A);
        e("two_men_holding_hands", 0x1F46C);
        e("two_women_holding_hands", 0x1F46D);
        e("couplekiss", 0x1F48F);
        e("couple_with_heart", 0x1F491);
        e("dancers", 0x1F46F);
        e("ok_woman", 0x1F646);
        e("no_good", 0x1F645);
        e("information_desk_person", 0x1F481);
        e("raising_hand", 0x1F64B);
        e("massage", 0x1F486);
        e("haircut", 0x1F487);
        e("nail_care", 0x1F485);
        e("bride_with_veil", 0x1F470);
        e("person_with_pouting_face", 0x1F64E);
        e("person_frowning", 0x1F64D);
        e("bow", 0x1F647);
        e("tophat", 0x1F3A9);
        e("crown", 0x1F451);
        e("womans_hat", 0x1F452);
        e("athletic_shoe", 0x1F45F);
        e("mans_shoe", 0x1F45E);
        e("high_heel", 0x1F460);
        e("shirt", 0x1F455);
        e("necktie", 0x1F454);
        e("jeans", 0x1F456);
        e("dress", 0x1F457);
        e("handbag", 0x1F45C);
        e("briefcase", 0x1F4BC);
        e("eyeglasses", 0x1F453);
        e("ribbon", 0x1F380);
        e("closed_umbrella", 0x1F302);
        e("lipstick", 0x1F484);
        e("yellow_heart", 0x1F49B);
        e("blue_heart", 0x1F499);
        e("purple_heart", 0x1F49C);
        e("green_heart", 0x1F49A);
        e("heart", 0x2764, 0xFE0F);
        e("broken_heart", 0x1F494);
        e("heartpulse", 0x1F497);
        e("heartbeat", 0x1F493);
        e("two_hearts", 0x1F495);
        e("sparkling_heart", 0x1F496);
        e("revolving_hearts", 0x1F49E);
        e("cupid", 0x1F498);
        e("love_letter", 0x1F48C);
        e("kiss", 0x1F48B);
        e("ring", 0x1F48D);
        e("gem", 0x1F48E);
        e("bust_in_silhouette", 0x1F464);
        e("busts_in_silhouette", 0x1F465);
        e("speech_balloon", 0x1F4AC);
        e("footprints", 0x1F463);
        e("thought_balloon", 0x1F4AD);
        e("dog", 0x1F436);
        e("wolf", 0x1F43A);
        e("cat", 0x1F431);
        e("mouse", 0x1F42D);
        e("hamster", 0x1F439);
        e("rabbit", 0x1F430);
        e("frog", 0x1F438);
        e("tiger", 0x1F42F);
        e("koala", 0x1F428);
        e("bear", 0x1F43B);
        e("pig", 0x1F437);
        e("cow", 0x1F42E);
        e("monkey_face", 0x1F435);
        e("monkey", 0x1F412);
        e("horse", 0x1F434);
        e("sheep", 0x1F411);
        e("elephant", 0x1F418);
        e("panda_face", 0x1F43C);
        e("penguin", 0x1F427);
        e("bird", 0x1F426);
        e("baby_chick", 0x1F424);
        e("chicken", 0x1F414);
        e("snake", 0x1F40D);
        e("turtle", 0x1F422);
        e("bug", 0x1F41B);
        e("bee", 0x1F41D);
        e("honeybee", 0x1F41D);
        e("ant", 0x1F41C);
        e("snail", 0x1F40C);
        e("octopus", 0x1F419);
        e("fish", 0x1F41F);
        e("tropical_fish", 0x1F420);
        e("whale", 0x1F433);
        e("dolphin", 0x1F42C);
        e("pig_nose", 0x1F43D);
        e("feet", 0x1F43E);
        e("bouquet", 0x1F490);
        e("cherry_blossom", 0x1F338);
        e("tulip", 0x1F337);
        e("four_leaf_clover", 0x1F340);
        e("rose", 0x1F339);
        e("sunflower", 0x1F33B);
        e("hibiscus", 0x1F33A);
        e("maple_leaf", 0x1F341);
        e("leaves", 0x1F343);
        e("fallen_leaf", 0x1F342);
        e("herb", 0x1F33F);
        e("mushroom", 0x1F344);
        e("cactus", 0x1F335);
        e("palm_tree", 0x1F334);
        e("evergreen_tree", 0x1F332);
        e("seedling", 0x1F331);
        e("sunny", 0x2600, 0xFE0F);
        e("umbrella", 0x2614);
        e("cloud", 0x2601, 0xFE0F);
        e("snowflake", 0x2744, 0xFE0F);
        e("snowman", 0x26C4);
        e("zap", 0x26A1);
        e("cyclone", 0x1F300);
        e("foggy", 0x1F301);
        e("ocean", 0x1F30A);
        e("rainbow", 0x1F308);
        e("new_moon", 0x1F311);
        e("full_moon", 0x1F315);
        e("crescent_moon", 0x1F319);
        e("star", 0x2B50);
        e("earth_asia", 0x1F30F);
        e("gift", 0x1F381);
        e("birthday", 0x1F382);
        e("christmas_tree", 0x1F384);
        e("santa", 0x1F385);
        e("tada", 0x1F389);
        e("confetti_ball", 0x1F38A);
        e("balloon", 0x1F388);
        e("jack_o_lantern", 0x1F383);
        e("ghost", 0x1F47B);
        e("fireworks", 0x1F386);
        e("crystal_ball", 0x1F52E);
        e("camera", 0x1F4F7);
        e("video_camera", 0x1F4F9);
        e("computer", 0x1F4BB);
        e("tv", 0x1F4FA);
        e("iphone", 0x1F4F1);
        e("phone", 0x260E, 0xFE0F);
        e("telephone", 0x260E, 0xFE0F);
        e("cd", 0x1F4BF);
        e("dvd", 0x1F4C0);
        e("floppy_disk", 0x1F4BE);
        e("minidisc", 0x1F4BD);
        e("radio", 0x1F4FB);
        e("loudspeaker", 0x1F4E2);
        e("mega", 0x1F4E3);
        e("sound", 0x1F509);
        e("mute", 0x1F507);
        e("bell", 0x1F514);
        e("no_bell", 0x1F515);
        e("hourglass", 0x231B);
        e("watch", 0x231A);
        e("alarm_clock", 0x23F0);
        e("unlock", 0x1F513);
        e("lock", 0x1F512);
        e("key", 0x1F511);
        e("mag", 0x1F50D);
        e("bulb", 0x1F4A1);
        e("flashlight", 0x1F526);
        e("battery", 0x1F50B);
        e("electric_plug", 0x1F50C);
        e("books", 0x1F4DA);
        e("book", 0x1F4D6);
        e("open_book", 0x1F4D6);
        e("notebook", 0x1F4D3);
        e("memo", 0x1F4DD);
        e("pencil", 0x1F4DD);
        e("pencil2", 0x270F, 0xFE0F);
        e("email", 0x2709, 0xFE0F);
        e("envelope", 0x2709, 0xFE0F);
        e("inbox_tray", 0x1F4E5);
        e("outbox_tray", 0x1F4E4);
        e("package", 0x1F4E6);
        e("mailbox", 0x1F4EB);
        e("calendar", 0x1F4C6);
        e("date", 0x1F4C5);
        e("clipboard", 0x1F4CB);
        e("file_folder", 0x1F4C1);
        e("open_file_folder", 0x1F4C2);
        e("page_facing_up", 0x1F4C4);
        e("bookmark_tabs", 0x1F4D1);
        e("bar_chart", 0x1F4CA);
        e("chart_with_upwards_trend", 0x1F4C8);
        e("chart_with_downwards_trend", 0x1F4C9);
        e("pushpin", 0x1F4CC);
        e("paperclip", 0x1F4CE);
        e("scissors", 0x2702, 0xFE0F);
        e("straight_ruler", 0x1F4CF);
        e("triangular_ruler", 0x1F4D0);
        e("link", 0x1F517);
        e("hammer", 0x1F528);
        e("wrench", 0x1F527);
        e("nut_and_bolt", 0x1F529);
        e("moneybag", 0x1F4B0);
        e("dollar", 0x1F4B5);
        e("credit_card", 0x1F4B3);
        e("trophy", 0x1F3C6);
        e("football", 0x1F3C8);
        e("basketball", 0x1F3C0);
        e("soccer", 0x26BD);
        e("baseball", 0x26BE);
        e("tennis", 0x1F3BE);
        e("8ball", 0x1F3B1);
        e("golf", 0x26F3);
        e("bicyclist", 0x1F6B4);
        e("checkered_flag", 0x1F3C1);
        e("dart", 0x1F3AF);
        e("video_game", 0x1F3AE);
        e("musical_note", 0x1F3B5);
        e("notes", 0x1F3B6);
        e("headphones", 0x1F3A7);
        e("guitar", 0x1F3B8);
        e("microphone", 0x1F3A4);
        e("art", 0x1F3A8);
        e("coffee", 0x2615);
        e("tea", 0x1F375);
        e("beer", 0x1F37A);
        e("beers", 0x1F37B);
        e("cocktail", 0x1F378);
        e("wine_glass", 0x1F377);
        e("pizza", 0x1F355);
        e("hamburger", 0x1F354);
        e("fries", 0x1F35F);
        e("rice", 0x1F35A);
        e("ramen", 0x1F35C);
        e("sushi", 0x1F363);
        e("cake", 0x1F370);
        e("cookie", 0x1F36A);
        e("ice_cream", 0x1F368);
        e("apple", 0x1F34E);
        e("green_apple", 0x1F34F);
        e("tangerine", 0x1F34A);
        e("lemon", 0x1F34B);
        e("cherries", 0x1F352);
        e("grapes", 0x1F347);
        e("watermelon", 0x1F349);
        e("strawberry", 0x1F353);
        e("banana", 0x1F34C);
        e("house", 0x1F3E0);
        e("office", 0x1F3E2);
        e("school", 0x1F3EB);
        e("hospital", 0x1F3E5);
        e("bank", 0x1F3E6);
        e("car", 0x1F697);
        e("red_car", 0x1F697);
        e("taxi", 0x1F695);
        e("bus", 0x1F68C);
        e("train", 0x1F68B);
        e("airplane", 0x2708, 0xFE0F);
        e("rocket", 0x1F680);
        e("ship", 0x1F6A2);
        e("bike", 0x1F6B2);
        e("warning", 0x26A0, 0xFE0F);
        e("construction", 0x1F6A7);
        e("no_entry", 0x26D4);
        e("no_entry_sign", 0x1F6AB);
        e("white_check_mark", 0x2705);
        e("heavy_check_mark", 0x2714, 0xFE0F);
        e("ballot_box_with_check", 0x2611, 0xFE0F);
        e("x", 0x274C);
        e("negative_squared_cross_mark", 0x274E);
        e("heavy_plus_sign", 0x2795);
        e("heavy_minus_sign", 0x2796);
        e("heavy_multiplication_x", 0x2716, 0xFE0F);
        e("heavy_division_sign", 0x2797);
        e("question", 0x2753);
        e("grey_question", 0x2754);
        e("exclamation", 0x2757);
        e("heavy_exclamation_mark", 0x2757);
        e("grey_exclamation", 0x2755);
        e("bangbang", 0x203C, 0xFE0F);
        e("interrobang", 0x2049, 0xFE0F);
        e("100", 0x1F4AF);
        e("o", 0x2B55);
        e("red_circle", 0x1F534);
        e("large_blue_circle", 0x1F535);
        e("white_circle", 0x26AA);
        e("black_circle", 0x26AB);
        e("arrow_up", 0x2B06, 0xFE0F);
        e("arrow_down", 0x2B07, 0xFE0F);
        e("arrow_left", 0x2B05, 0xFE0F);
        e("arrow_right", 0x27A1, 0xFE0F);
        e("arrows_counterclockwise", 0x1F504);
        e("arrows_clockwise", 0x1F503);
        e("recycle", 0x267B, 0xFE0F);
        e("copyright", 0x00A9, 0xFE0F);
        e("registered", 0x00AE, 0xFE0F);
        e("tm", 0x2122, 0xFE0F);
        e("new", 0x1F195);
        e("free", 0x1F193);
        e("up", 0x1F199);
        e("cool", 0x1F192);
        e("ok", 0x1F197);
        e("sos", 0x1F198);
        e("top", 0x1F51D);
        e("soon", 0x1F51C);
        e("end", 0x1F51A);
        e("back", 0x1F519);
        e("on", 0x1F51B);
        // Three code points each: the digit, the variation selector and the keycap mark. e() adds
        // no bare form here, because it only does that for two-point entries, and
        // replaceUnicodeEmojis lets an ASCII digit reach the table only when one of those marks
        // follows it.
        e("one", 0x0031, 0xFE0F, 0x20E3);
        e("two", 0x0032, 0xFE0F, 0x20E3);
        e("three", 0x0033, 0xFE0F, 0x20E3);
        e("four", 0x0034, 0xFE0F, 0x20E3);
        e("five", 0x0035, 0xFE0F, 0x20E3);
        e("six", 0x0036, 0xFE0F, 0x20E3);
        e("seven", 0x0037, 0xFE0F, 0x20E3);
        e("eight", 0x0038, 0xFE0F, 0x20E3);
        e("nine", 0x0039, 0xFE0F, 0x20E3);
        e("zero", 0x0030, 0xFE0F, 0x20E3);
        // Two supplementary code points each, so these strings are four chars long and are tried
        // before any shorter emoji. gb and uk share one emoji, and the reverse direction gives
        // ":gb:".
        e("cn", 0x1F1E8, 0x1F1F3);
        e("us", 0x1F1FA, 0x1F1F8);
        e("jp", 0x1F1EF, 0x1F1F5);
        e("kr", 0x1F1F0, 0x1F1F7);
        e("gb", 0x1F1EC, 0x1F1E7);
        e("uk", 0x1F1EC, 0x1F1E7);
        e("de", 0x1F1E9, 0x1F1EA);
        e("fr", 0x1F1EB, 0x1F1F7);
        e("it", 0x1F1EE, 0x1F1F9);
        e("es", 0x1F1EA, 0x1F1F8);
        e("ru", 0x1F1F7, 0x1F1FA);

        // Built from the reverse map's keys, so it also holds the bare forms e() added, and each
        // distinct emoji appears once.
        List<String> emojis = new ArrayList<String>(sEmojiToCode.keySet());
        Collections.sort(emojis, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Sorts by UTF-16 length, descending. Ties need no order, because two different
                // strings of equal length can't both start at the same position. A selector form
                // is 2 chars, for example, so it is tried before its 1-char bare form and the
                // selector is taken along with it.
                return b.length() - a.length();
            }
        });
        sEmojisLongestFirst = emojis;
    }

    private static void e(String code, int... codePoints) {
        // Builds the UTF-16 string from the code points. A supplementary code point becomes a
        // surrogate pair, so a single emoji above 0xFFFF has length 2, which the sort relies on.
        String emoji = new String(codePoints, 0, codePoints.length);
        sCodeToEmoji.put(code, emoji);
        // The first code registered for an emoji keeps the reverse entry; later aliases only go
        // into sCodeToEmoji.
        if (!sEmojiToCode.containsKey(emoji)) {
            sEmojiToCode.put(emoji, code);
        }
        // The bare form of a symbol written with a variation selector reads back too.
        if (codePoints.length == 2 && codePoints[1] == 0xFE0F) {
            // The symbol alone, without 0xFE0F, again only if no earlier code claimed it.
            String bare = new String(codePoints, 0, 1);
            if (!sEmojiToCode.containsKey(bare)) {
                sEmojiToCode.put(bare, code);
            }
        }
    }

    /**
     * Only static methods; no instances.
     */
    private EmojiMapUtil() {
    }

    /**
     * ":smile:" -> the emoji character. Unknown codes are kept.
     */
    public static String replaceCheatSheetEmojis(String text) {
        // Null comes back as null, and a text without any colon can hold no code, so the regex is
        // skipped.
        if (text == null || text.indexOf(':') < 0) {
            return text;
        }
        Matcher m = CHEAT_SHEET_CODE.matcher(text);
        StringBuffer out = new StringBuffer(text.length());
        int pos = 0;
        int last = 0;
        // find(int) resets the matcher and searches from pos, which is why the scan position is
        // kept by hand instead of relying on the matcher's own.
        while (m.find(pos)) {
            String emoji = sCodeToEmoji.get(m.group(1));
            // Example: in "a:foo:smile:", ":foo:" spans 1 to 6 and is unknown, so pos becomes 5
            // and the next search finds ":smile:" from 5 to 12; the result is "a:foo" followed by
            // the emoji.
            if (emoji == null) {
                // Keep the closing colon free: it may open the next code.
                pos = m.end() - 1;
                continue;
            }
            // Copies the untouched text since the last replacement, including any unknown codes
            // skipped over, then the emoji.
            out.append(text, last, m.start()).append(emoji);
            // Both markers move past the closing colon, so a replaced code's colon is not reused.
            // ":smile:smile:" gives the emoji followed by "smile:".
            last = pos = m.end();
        }
        // Whatever follows the last replaced code, or the whole text when nothing was replaced.
        out.append(text, last, text.length());
        return out.toString();
    }

    /**
     * The emoji characters of the table -> ":code:". Other characters are kept.
     */
    public static String replaceUnicodeEmojis(String text) {
        // Null and empty text come back unchanged.
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            // Chars are examined one UTF-16 unit at a time, so an emoji is found only when the
            // whole string of a table entry starts exactly here.
            char c = text.charAt(i);
            // Plain ASCII starts no emoji, except a digit of a keycap.
            if (c < 0x80 && (i + 1 >= text.length()
                    || (text.charAt(i + 1) != 0xFE0F && text.charAt(i + 1) != 0x20E3))) {
                out.append(c);
                i++;
                continue;
            }
            String match = null;
            // Tries each entry in longest-first order, and the first hit is the longest possible
            // match. A non-ASCII char that starts no emoji, such as a Chinese character, is
            // compared with every entry before it is copied.
            for (String emoji : sEmojisLongestFirst) {
                if (text.startsWith(emoji, i)) {
                    match = emoji;
                    break;
                }
            }
            if (match != null) {
                // Wraps the code in colons. Since every code fits CHEAT_SHEET_CODE, the result
                // turns back into an emoji through replaceCheatSheetEmojis.
                out.append(':').append(sEmojiToCode.get(match)).append(':');
                i += match.length();
            } else {
                // No entry starts here, so one char is copied and the next position is tried. A
                // surrogate pair copied half by half still comes out whole. A digit followed by
                // the keycap mark without the selector also lands here, because every keycap entry
                // includes the selector.
                out.append(text.charAt(i));
                i++;
            }
        }
        return out.toString();
    }
}
