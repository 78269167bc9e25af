package app.cards;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.stable.R;

/**
 * Masks the words of the censored list (R.array.censored_words) with asterisks.
 */
public class TextCensor {

    /**
     * Each listed word, in any letter case and as a whole word or the start of one, becomes as many
     * asterisks as it has letters. Null stays null.
     */
    public static String censor(String text) {
        if (text == null) {
            return null;
        }
        for (String word : ApplicationBase.getContext().getResources().getStringArray(R.array.censored_words)) {
            Matcher m = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(word) + "[\\p{L}\\p{N}]*",
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                char[] mask = new char[m.group().length()];
                Arrays.fill(mask, '*');
                m.appendReplacement(sb, new String(mask));
            }
            m.appendTail(sb);
            text = sb.toString();
        }
        return text;
    }
}
