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
    public static int defaultIndex;

    static {
        entryNames = new Vector(5, 3);
        currentIndex = -1;
        entryIds = new int[15];
        entryLabels = new String[15];
        strings = new Hashtable();
    }

    private static void readLocale() {
        String str1 = System.getProperty("microedition.locale");
        if (str1 == null){
            return;
        }
        int i = str1.indexOf(45);
        if (i != -1)
            locale = str1.substring(0, i);
        else
            locale = str1;
    }

    public TextBundle(String paramString) {
        loadBundle(paramString);
    }

    private static void loadBundle(String paramString) throws IllegalArgumentException {
        StringBuffer localStringBuffer = new StringBuffer(10);
        int i = 0;
        if (paramString == null) {
            throw new IllegalArgumentException("n");
        }
        reset();
        entryNames.removeAllElements();
        defaultIndex = 0;
        bundleName = paramString;
        readLocale();
        for (i = 0; i < entryIds.length; i++) {
            entryIds[i] = -1;
        }
        byte[] arrayOfByte;
        if ((arrayOfByte = Draw.readResource(new StringBuffer().append(paramString).append(".cfg").toString())) != null){
            parseData(arrayOfByte, true);
        }
        if (getEntryCount() == 1){
            loadEntry(0);
        }
        System.gc();
    }

    private static void parseData(byte[] paramArrayOfByte, boolean paramBoolean) {
        String str1;
        if ((str1 = Draw.decodeText(paramArrayOfByte)) != null){
            if (!paramBoolean)
                parseStrings(str1);
            else
                parseIndex(str1);
        }
    }

    // Each line: name[,label[,locale]]
    private static void parseIndex(String paramString) {
        StringBuffer localStringBuffer = new StringBuffer();
        int i = 0;
        int j = 0;
        int m = 0;
        while (m < paramString.length()) {
            int k = 0;
            String str1 = null;
            localStringBuffer.setLength(0);
            while ((m < paramString.length()) && (paramString.charAt(m) != '\n') && (paramString.charAt(m) != ',')) {
                if (paramString.charAt(m) != '\r') {
                    localStringBuffer.append(paramString.charAt(m));
                }
                m++;
            }
            String str2 = localStringBuffer.toString().trim();
            if (m < paramString.length() && paramString.charAt(m++) == ',') {
                localStringBuffer.setLength(0);
                while ((m < paramString.length()) && (paramString.charAt(m) != '\n') && (paramString.charAt(m) != ',')) {
                    if (paramString.charAt(m) != '\r') {
                        localStringBuffer.append(paramString.charAt(m));
                    }
                    m++;
                }
                str1 = localStringBuffer.toString().trim();
            }
            if (str1 != null && m < paramString.length() && paramString.charAt(m++) == ',') {
                localStringBuffer.setLength(0);
                while ((m < paramString.length()) && (paramString.charAt(m) != '\n')) {
                    if (paramString.charAt(m) != '\r'){
                        localStringBuffer.append(paramString.charAt(m));
                    }
                    m++;
                }
                if ((locale != null) && (locale.compareTo(localStringBuffer.toString().trim()) == 0)){
                    k++;
                }
            }
            while ((m < paramString.length()) && ((paramString.charAt(m) == '\n') || (paramString.charAt(m) == '\r'))) {
                m++;
            }
            if (str2.length() > 0 && j < entryIds.length && Draw.resourceExists(new StringBuffer().append(bundleName).append(i + 1).append(".dat").toString())) {
                entryNames.addElement(str2);
                entryIds[j] = (i + 1);
                entryLabels[(j++)] = str1;
                if (k != 0){
                    defaultIndex = i;
                }
            }
            i++;
        }
    }

    private static void parseStrings(String paramString) {
        StringBuffer localStringBuffer1 = new StringBuffer();
        StringBuffer localStringBuffer2 = new StringBuffer();

        StringBuffer localStringBuffer3 = new StringBuffer();
        for (int i = 0; i < paramString.length(); ) {
            localStringBuffer1.setLength(0);
            while ((i < paramString.length()) && (paramString.charAt(i) != '=')) {
                localStringBuffer1.append(paramString.charAt(i));
                i++;
            }
            i++;
            localStringBuffer2.setLength(0);
            while ((i < paramString.length()) && (paramString.charAt(i) != '\n') && (paramString.charAt(i) != '\r')) {
                localStringBuffer2.append(paramString.charAt(i));
                i++;
            }
            while ((i < paramString.length()) && ((paramString.charAt(i) == '\n') || (paramString.charAt(i) == '\r'))){
                i++;
            }
            String str1 = localStringBuffer1.toString().trim();
            String str2 = localStringBuffer2.toString().trim();

            localStringBuffer3.setLength(0);
            for (int j = 0; j < str2.length(); j++) {
                if (str2.charAt(j) == '\\' && j + 1 < str2.length()) {
                    j++;
                    switch (str2.charAt(j)) {

                        case 'n':
                            localStringBuffer3.append('\n');
                            break;
                        case 'r':
                            localStringBuffer3.append('\r');
                            break;
                        case 't':
                            localStringBuffer3.append('\t');
                            break;
                        case 's':
                            localStringBuffer3.append(' ');
                            break;
                        case '\\':
                            localStringBuffer3.append('\\');
                            break;

                        default:
                            localStringBuffer3.append('\\');
                            localStringBuffer3.append(str2.charAt(j));
                    }

                } else {
                    localStringBuffer3.append(str2.charAt(j));
                }
            }
            str2 = new String(localStringBuffer3);
            if ((str1.length() == 0) || (str2.length() == 0)) {
                break;
            }
            strings.put(str1, str2);
        }
    }

    public static void selectEntry(String paramString) {
        int i = 0;
        for (i = 0; (i < entryNames.size()) && (((String) entryNames.elementAt(i)).compareTo(paramString) != 0); i++) {
        }
        if (i != entryNames.size()){
            loadEntry(i);
        }
    }

    private static void loadEntry(int paramInt) {
        if ((paramInt < 0) || (paramInt >= entryNames.size())){
            return;
        }
            if (currentIndex == paramInt){
            return;
        }
            if (entryIds[paramInt] < 0){
            return;
        }
        byte[] arrayOfByte;
        if ((arrayOfByte = Draw.readResource(new StringBuffer().append(bundleName).append(entryIds[paramInt]).append(".dat").toString())) != null) {
            reset();
            currentIndex = paramInt;
            parseData(arrayOfByte, false);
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

    public static Vector getEntries() {
        return entryNames;
    }

    public static int getEntryCount() {
        return entryNames.size();
    }

    public static String getText(String paramString) {
        String str;
        if ((str = (String) strings.get(paramString)) == null) {
            str = "Text is missing!";
        }
        return str;
    }

    private static void reset() {
        strings.clear();
        currentIndex = -1;
    }
}
