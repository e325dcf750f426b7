package com.tg.component.utils;

import java.util.ArrayList;

public class EmojiUtil {


    /**
     * A new list is built on each call, so callers may change it freely. Order sets the order of
     * the emoji picker.
     */
    public static ArrayList<String> getEmojiList() {
        ArrayList<String> emotionList = new ArrayList<>();
        // Each entry is a surrogate pair forming one code point above U+FFFF, so a single emoji
        // has String.length() of 2.
        emotionList.add("\uD83D\uDE00");//笑脸1
        emotionList.add("\uD83D\uDE06");//笑脸2
        emotionList.add("\uD83D\uDE05");//笑脸3
        emotionList.add("\uD83E\uDD23");//笑脸3
        emotionList.add("\uD83D\uDE42");//正经脸
        emotionList.add("\uD83D\uDE43");//反过来的脸
        emotionList.add("\uD83D\uDE07");//天使脸
        emotionList.add("\uD83E\uDD70");//爱脸
        emotionList.add("\uD83E\uDD29");//大眼脸
        // Here a U+FE0F variation selector follows the pair, so this entry has length 3; code that
        // assumes two chars per emoji would split it.
        emotionList.add("\uD83D\uDE17\uFE0F");//接吻脸1
        emotionList.add("\uD83D\uDE19");//接吻脸2
        emotionList.add("\uD83D\uDE0B");//吃撑脸
        emotionList.add("\uD83D\uDE1B");//吐舌脸
        emotionList.add("\uD83E\uDD2A");//眨眼吐俩泡泡的脸
        emotionList.add("\uD83E\uDD11");//大兜嘴发财脸
        emotionList.add("\uD83E\uDD17");//抱抱你脸
        emotionList.add("\uD83E\uDD2D");//偷笑脸
        emotionList.add("\uD83E\uDD2B");//断舌禁声脸
        emotionList.add("\uD83E\uDD14");//思考脸
        emotionList.add("\uD83E\uDD10");//闭口脸
        emotionList.add("\uD83E\uDD28");//质疑脸
        emotionList.add("\uD83D\uDE10");//没意思脸
        emotionList.add("\uD83D\uDE11");//无语脸
        emotionList.add("\uD83D\uDE36");//不说话脸1
        emotionList.add("\uD83D\uDE44");//翻白眼脸
        emotionList.add("\uD83D\uDE2C");//龇牙脸
        emotionList.add("\uD83E\uDD25");//匹诺曹脸
        emotionList.add("\uD83E\uDD24");//鼻涕脸
        emotionList.add("\uD83D\uDE34");//晚安脸
        emotionList.add("\uD83E\uDD12");//小病脸
        emotionList.add("\uD83E\uDD15");//小箱带绷带脸
        emotionList.add("\uD83E\uDD22");//恶心脸
        emotionList.add("\uD83E\uDD2E");//要吐脸
        emotionList.add("\uD83E\uDD27");//喷嚏脸
        emotionList.add("\uD83E\uDD75");//炎热脸
        emotionList.add("\uD83E\uDD76");//严寒脸
        emotionList.add("\uD83E\uDD74");//醉酒脸
        emotionList.add("\uD83E\uDD2F");//爆炸脸
        emotionList.add("\uD83E\uDD20");//牛仔帽舌脸
        emotionList.add("\uD83E\uDD73");//庆祝脸
        emotionList.add("\uD83D\uDE0E");//墨镜脸
        emotionList.add("\uD83E\uDD13");//近视眼脸
        emotionList.add("\uD83E\uDDD0");//思考脸2
        emotionList.add("\uD83D\uDE15");//失望脸1
        emotionList.add("\uD83D\uDE1F");//失望脸2
        emotionList.add("\uD83D\uDE41");//失望脸3
        emotionList.add("\uD83D\uDE2E");//惊讶脸1
        emotionList.add("\uD83D\uDE2F");//惊讶脸2
        emotionList.add("\uD83D\uDE32");//目瞪口呆脸 
        emotionList.add("\uD83E\uDD7A");//可怜兮兮脸 可怜巴巴
        emotionList.add("\uD83D\uDE26");//难过脸1
        emotionList.add("\uD83D\uDE27");//难过脸2
        emotionList.add("\uD83D\uDE29");//疲惫脸
        emotionList.add("\uD83D\uDE2B");//疲惫脸2
        emotionList.add("\uD83E\uDD71");//打哈欠脸
        emotionList.add("\uD83D\uDE24");//气脸
        emotionList.add("\uD83E\uDD2C");//脏话脸
        emotionList.add("\uD83D\uDE08");//你很坏脸
        emotionList.add("\uD83E\uDD21");//小丑脸
        emotionList.add("\uD83D\uDC79");//魔鬼脸1
        emotionList.add("\uD83D\uDC7A");//魔鬼脸2
        emotionList.add("\uD83D\uDE3A");//猫笑脸1
        emotionList.add("\uD83D\uDE38");//猫笑脸2
        emotionList.add("\uD83D\uDE39");//笑哭猫脸
        return emotionList;
    }

}
