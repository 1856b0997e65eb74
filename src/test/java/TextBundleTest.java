import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The texts (TextBundle): the shipped /t.cfg index with t1.dat and t2.dat, and the parse rules on
 * a small bundle /tb of the tests (tb.cfg lists Alpha in full, then Ghost and Gamma by name alone, in CRLF lines
 * with none after the last; tb2.dat does not exist). TextBundle keeps its state in static fields, so both bundles
 * are loaded once, the shipped one first.
 */
public class TextBundleTest {
    /**
     * getText returns this for a key that is unknown or was never parsed.
     */
    private static final String MISSING = "Text is missing!";

    // every key the menus, dialogs, stage screens, results and tutorials ask for (gt33-gt70 tutorial steps 0-37,
    // gt82-gt94 the kinds on the results, gt7/gt9/gt11 the challenges, gt16-gt18 medals, gt29-gt31 stage ends)
    private static final String[] KEYS = keys();

    private static List<String> shippedEntries;
    private static int shippedDefault;
    private static final List<String> shippedMissing = new ArrayList<String>();

    private static String[] keys() {
        List<String> keys = new ArrayList<String>();
        String[] menu = {"m", "mok", "mca", "mre", "mst", "mhe", "mso", "on", "off", "msc", "mla", "mqu", "myes", "mno",
            "mbk", "msl", "mct", "mng", "mch", "mab", "mrs", "meg", "mez", "mnm", "mhd", "mqn", "mqx", "mqe", "mht",
            "mwt", "mcg", "mss"};
        keys.addAll(Arrays.asList(menu));
        int[] gt = {0, 1, 2, 3, 4, 6, 7, 9, 11, 14, 15, 16, 17, 18, 19, 21, 22, 26, 28, 29, 30, 31};
        for (int i = 0; i < gt.length; i++) {
            keys.add("gt" + gt[i]);
        }
        for (int i = 33; i <= 94; i++) {
            keys.add("gt" + i);
        }
        return keys.toArray(new String[keys.size()]);
    }

    @BeforeClass
    public static void loadBundles() {
        // With a German locale the shipped index picks Deutsch, entry 1, as its default.
        System.setProperty("microedition.locale", "de-DE");
        new TextBundle("/t");
        // The list is copied because the load of /tb replaces TextBundle's static state.
        shippedEntries = new ArrayList<String>(TextBundle.getEntries());
        shippedDefault = TextBundle.defaultIndex;
        for (int e = 0; e < shippedEntries.size(); e++) {
            // Every entry is selected in turn so that missing keys are found per language.
            TextBundle.selectEntry(shippedEntries.get(e));
            for (int k = 0; k < KEYS.length; k++) {
                if (MISSING.equals(TextBundle.getText(KEYS[k]))) {
                    shippedMissing.add(shippedEntries.get(e) + ":" + KEYS[k]);
                }
            }
        }
        System.setProperty("microedition.locale", "zz-ZZ");
        // This load comes last, after the shipped results are captured, since it overwrites them.
        new TextBundle("/tb");
    }

    @Test
    public void theShippedIndexListsTwoLanguagesEachWithEveryKeyAndAGermanPhoneGetsDeutsch() {
        assertEquals("[English, Deutsch]", shippedEntries.toString());
        assertEquals("keys missing", "[]", shippedMissing.toString());
        assertEquals(1, shippedDefault);
    }

    @Test
    public void escapesAreDecodedAndSpacesAroundKeyAndValueIgnored() {
        TextBundle.selectEntry("Alpha");
        assertEquals("a b\tc\\d\ne\rf ", TextBundle.getText("esc"));
    }

    @Test
    public void theParseStopsAtTheFirstEmptyValueAndLaterKeysAreMissing() {
        TextBundle.selectEntry("Alpha");
        assertEquals("one", TextBundle.getText("k1"));
        assertEquals("two", TextBundle.getText("k2"));
        // The parse stops at the first empty value, so that key and every later one read as
        // missing.
        assertEquals(MISSING, TextBundle.getText("empty"));
        assertEquals(MISSING, TextBundle.getText("late"));
        assertEquals(MISSING, TextBundle.getText("no such key"));
    }

    @Test
    public void anIndexLineWithoutItsDatFileIsLeftOut() {
        // The /tb entries replace those of /t instead of adding to them, and Ghost is dropped for
        // lack of tb2.dat.
        assertEquals("a new load starts a new list; Ghost has no tb2.dat", "[Alpha, Gamma]", TextBundle.getEntries().toString());
        TextBundle.selectEntry("Gamma");
        assertEquals("Gamma", TextBundle.getCurrentEntry());
        // Gamma still reads tb3.dat, so the file number follows its index line even with Ghost
        // dropped.
        assertEquals("tb3.dat", "three", TextBundle.getText("k1"));
    }
}
