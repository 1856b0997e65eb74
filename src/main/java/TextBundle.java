/*
 * Loads localized text from resources into static tables that the whole program shares. Creating
 * an instance runs loadBundle, which reads the index file name.cfg, keeps the entries whose
 * numbered .dat file exists, and loads the entry automatically when exactly one remains.
 * selectEntry, or that automatic load, fills the strings table from the entry's key=value file,
 * and getText looks keys up there. Draw turns the raw bytes into text before either parser runs.
 */
import java.util.Hashtable;
import java.util.Vector;

public final class TextBundle {
    private static String bundleName;
    private static Vector entryNames;
    private static int currentIndex;
    private static final int[] entryIds;
    private static final String[] entryLabels;
    private static String locale;
    private static final Hashtable strings;
    /**
     * Zero-based line number in the index of the last line whose locale field matched the device
     * locale; skipped lines are counted too, and it is 0 when none matched.
     */
    public static int defaultIndex;

    static {
        entryNames = new Vector(5, 3);
        currentIndex = -1;
        entryIds = new int[15];
        entryLabels = new String[15];
        strings = new Hashtable();
    }

    private static void readLocale() {
        String fullLocale = System.getProperty("microedition.locale");
        if (fullLocale == null){
            return;
        }
        // Keeps only the part before the first hyphen, so a value like en-US becomes en.
        int i = fullLocale.indexOf(45);
        if (i != -1)
            locale = fullLocale.substring(0, i);
        else
            locale = fullLocale;
    }

    /**
     * All state is static, so each new instance replaces the bundle loaded by the one before it.
     */
    public TextBundle(String name) {
        loadBundle(name);
    }

    private static void loadBundle(String name) throws IllegalArgumentException {
        int i = 0;
        if (name == null) {
            throw new IllegalArgumentException("n");
        }
        // Clearing strings and entries first means a missing or unreadable .cfg leaves no entries
        // and no text.
        reset();
        entryNames.removeAllElements();
        defaultIndex = 0;
        bundleName = name;
        readLocale();
        for (i = 0; i < entryIds.length; i++) {
            entryIds[i] = -1;
        }
        byte[] data;
        if ((data = Draw.readResource(new StringBuffer().append(name).append(".cfg").toString())) != null){
            parseData(data, true);
        }
        if (getEntryCount() == 1){
            loadEntry(0);
        }
        System.gc();
    }

    private static void parseData(byte[] data, boolean isIndex) {
        String text;
        if ((text = Draw.decodeText(data)) != null){
            if (!isIndex)
                parseStrings(text);
            else
                parseIndex(text);
        }
    }

    // Each line: name[,label[,locale]]
    private static void parseIndex(String text) {
        StringBuffer field = new StringBuffer();
        int lineIndex = 0;
        int count = 0;
        int pos = 0;
        while (pos < text.length()) {
            int localeMatch = 0;
            String label = null;
            field.setLength(0);
            while ((pos < text.length()) && (text.charAt(pos) != '\n') && (text.charAt(pos) != ',')) {
                if (text.charAt(pos) != '\r') {
                    field.append(text.charAt(pos));
                }
                pos++;
            }
            String name = field.toString().trim();
            // The character after a field is consumed whether it is a comma or a newline; only a
            // comma opens the next field.
            if (pos < text.length() && text.charAt(pos++) == ',') {
                field.setLength(0);
                while ((pos < text.length()) && (text.charAt(pos) != '\n') && (text.charAt(pos) != ',')) {
                    if (text.charAt(pos) != '\r') {
                        field.append(text.charAt(pos));
                    }
                    pos++;
                }
                label = field.toString().trim();
            }
            if (label != null && pos < text.length() && text.charAt(pos++) == ',') {
                field.setLength(0);
                // The locale field runs to the end of the line, commas included.
                while ((pos < text.length()) && (text.charAt(pos) != '\n')) {
                    if (text.charAt(pos) != '\r'){
                        field.append(text.charAt(pos));
                    }
                    pos++;
                }
                if ((locale != null) && (locale.compareTo(field.toString().trim()) == 0)){
                    localeMatch++;
                }
            }
            while ((pos < text.length()) && ((text.charAt(pos) == '\n') || (text.charAt(pos) == '\r'))) {
                pos++;
            }
            // A line is kept only if its name is non-empty, fewer than 15 entries are held, and
            // bundleName plus the one-based line number plus .dat exists; e.g. the third line of
            // bundle ui needs ui3.dat. lineIndex still advances for skipped lines, so ids stay
            // tied to line numbers.
            if (name.length() > 0 && count < entryIds.length && Draw.resourceExists(new StringBuffer().append(bundleName).append(lineIndex + 1).append(".dat").toString())) {
                entryNames.addElement(name);
                entryIds[count] = (lineIndex + 1);
                entryLabels[(count++)] = label;
                if (localeMatch != 0){
                    defaultIndex = lineIndex;
                }
            }
            lineIndex++;
        }
    }

    private static void parseStrings(String text) {
        StringBuffer keyBuffer = new StringBuffer();
        StringBuffer valueBuffer = new StringBuffer();

        StringBuffer unescaped = new StringBuffer();
        for (int i = 0; i < text.length(); ) {
            keyBuffer.setLength(0);
            // The key runs up to the next '=', which may lie on a later line.
            while ((i < text.length()) && (text.charAt(i) != '=')) {
                keyBuffer.append(text.charAt(i));
                i++;
            }
            i++;
            valueBuffer.setLength(0);
            while ((i < text.length()) && (text.charAt(i) != '\n') && (text.charAt(i) != '\r')) {
                valueBuffer.append(text.charAt(i));
                i++;
            }
            while ((i < text.length()) && ((text.charAt(i) == '\n') || (text.charAt(i) == '\r'))){
                i++;
            }
            String key = keyBuffer.toString().trim();
            String value = valueBuffer.toString().trim();

            // Escapes are resolved after trimming, so \s can keep spaces at either end of a value;
            // \n, \r, \t and \\ become their characters, and an unknown escape is kept with its
            // backslash.
            unescaped.setLength(0);
            for (int j = 0; j < value.length(); j++) {
                if (value.charAt(j) == '\\' && j + 1 < value.length()) {
                    j++;
                    switch (value.charAt(j)) {

                        case 'n':
                            unescaped.append('\n');
                            break;
                        case 'r':
                            unescaped.append('\r');
                            break;
                        case 't':
                            unescaped.append('\t');
                            break;
                        case 's':
                            unescaped.append(' ');
                            break;
                        case '\\':
                            unescaped.append('\\');
                            break;

                        default:
                            unescaped.append('\\');
                            unescaped.append(value.charAt(j));
                    }

                } else {
                    unescaped.append(value.charAt(j));
                }
            }
            value = new String(unescaped);
            // Parsing stops at the first pair whose key or value is empty, and lines after it are
            // not stored.
            if ((key.length() == 0) || (value.length() == 0)) {
                break;
            }
            // A repeated key overwrites the earlier value.
            strings.put(key, value);
        }
    }

    /**
     * A name that is not in the list does nothing.
     */
    public static void selectEntry(String name) {
        int i = 0;
        for (i = 0; (i < entryNames.size()) && (((String) entryNames.elementAt(i)).compareTo(name) != 0); i++) {
        }
        if (i != entryNames.size()){
            loadEntry(i);
        }
    }

    /**
     * The current strings are replaced only after the new file is read, so a failed read keeps
     * them; asking for the entry already loaded does nothing.
     */
    private static void loadEntry(int index) {
        if ((index < 0) || (index >= entryNames.size())){
            return;
        }
            if (currentIndex == index){
            return;
        }
            if (entryIds[index] < 0){
            return;
        }
        byte[] data;
        if ((data = Draw.readResource(new StringBuffer().append(bundleName).append(entryIds[index]).append(".dat").toString())) != null) {
            reset();
            currentIndex = index;
            parseData(data, false);
        }
    }

    public static String getCurrentEntry() {
        String str;
        if (currentIndex >= 0)

            str = (String) entryNames.elementAt(currentIndex);
        else {
            str = null;
        }
        return str;
    }

    /**
     * Returns the shared vector itself, so a caller's changes alter the entry list.
     */
    public static Vector getEntries() {
        return entryNames;
    }

    public static int getEntryCount() {
        return entryNames.size();
    }

    /**
     * Never returns null: a missing key yields a fixed placeholder message.
     */
    public static String getText(String key) {
        String text;
        if ((text = (String) strings.get(key)) == null) {
            text = "Text is missing!";
        }
        return text;
    }

    private static void reset() {
        strings.clear();
        currentIndex = -1;
    }
}
