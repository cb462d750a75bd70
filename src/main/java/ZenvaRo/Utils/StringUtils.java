/*
 * Independent static string helpers: substring replacement, state-list parsing, tokenizing, color
 * and list serialization, suffix extraction and JSON escaping. They use only StringBuffer and
 * StringTokenizer, not newer library methods.
 */
package ZenvaRo.Utils;

import java.awt.Color;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

public class StringUtils {
   /**
    * The whole buffer is copied to a String on every call, so each search costs time proportional
    * to the buffer length.
    */
   private static int IndexOf(StringBuffer text, String pattern, int fromIndex) {
      return text.substring(0).indexOf(pattern, fromIndex);
   }

   /**
    * This an implementation of the java 1.4 method.
    * It is not optimal but will make the version dependent code in the main module simpler.
    *
    * @param text Original string
    * @param query Query string
    * @param replace Replacement string
    * @return A string where all "query" substrings were replaced with replace
    */
   public static String ReplaceAll(String text, String query, String replace) {
      // An empty query returns the text unchanged, because an empty match would never let the
      // search position advance.
      if (query == null || query.equals("")) {
         return text;
      }
      StringBuffer buffer = new StringBuffer(text);
      int offset;
      int start = 0;
      int length = query.length();
      while (true) {
         // The search resumes after the inserted replacement, so a replacement that contains the
         // query cannot loop. For example, "aaa" with "a" replaced by "aa" gives "aaaaaa".
         offset = IndexOf(buffer, query, start);
         if (offset == -1) {
            break;
         }
         buffer.replace(offset, offset + length, replace);
         // continue after the inserted text so it is not matched again
         start = offset + replace.length();
      }
      return buffer.substring(0);
   }

   /**
    * Parse a Jstate string and return a list of states
    *
    * @param jstate the Jstate string to parse
    * @return a Set with each state name, all lowercased
    */
   public static Set parseJState(String jstate) {
      // Null or empty input returns null rather than an empty set. Input made only of delimiters
      // returns an empty set.
      if ((jstate == null) || (jstate.equals(""))) {
         return null;
      }

      Set stateSet = new HashSet();

      int strLength = jstate.length();

      //all chars should be lowercase
      String s = "";

      // For example, "Enabled, FOCUSABLE  visible" gives {enabled, focusable, visible}. Runs of
      // delimiters add no empty entries and duplicates collapse. Locale.US keeps the lowercasing
      // the same whatever the default locale is.
      for (int i = 0; i < strLength; i++) {
         char ch = jstate.charAt(i);

         if ((ch == ' ') || (ch == ','))  //found a word delimiter;
         {
            if (!s.equals("")) {
               stateSet.add(s.toLowerCase(Locale.US)); //save the word we got
               s = "";                                             //and reset the buffer
            }
         } else {
            s = s + ch;
         }
      }
      if (!s.equals(""))   //add the last word, if any
      {
         stateSet.add(s.toLowerCase(Locale.US));
      }
      return stateSet;
   }

    /**
     * Every character of delimiters is a separate delimiter and empty tokens are skipped, so "a,,b;c"
     * with ",;" gives [a, b, c]. The array is sized by countTokens before any token is consumed.
     */
    public static String[] splitString1_3(String origString, String delimiters) {
        String[] chunks;
        StringTokenizer strTokenizer = new StringTokenizer(origString, delimiters);
        int i = 0;
        chunks = new String[strTokenizer.countTokens()];
        while (strTokenizer.hasMoreTokens()) {
            chunks[i] = strTokenizer.nextToken();
            i++;
        }
        return chunks;
    }

    /**
     * For example, opaque red gives "(255,0,0,255)", with alpha last.
     */
    public static String serializeColor(Color c) {
      return serializeData(
              new Object[]{
                      new Integer(c.getRed()),
                      new Integer(c.getGreen()),
                      new Integer(c.getBlue()),
                      new Integer(c.getAlpha())

              }, ",", "(", ")");

   }

   /**
    * Null data gives null, and empty data gives "" without the prefix or suffix. Null separator,
    * prefix or suffix are treated as empty.
    */
   private static String serializeData(Object[] data, String tokenSeparator, String prefix, String suffix) {
      if (data == null)
         return null;

      if (data.length == 0)
         return "";

      if (tokenSeparator == null)
         tokenSeparator = "";

      if (prefix == null)
         prefix = "";

      if (suffix == null)
         suffix = "";

      StringBuffer sb = new StringBuffer();
      sb.append(prefix);
      for (int i = 0; i < data.length; ++i) {
         sb.append(data[i].toString());
         sb.append(tokenSeparator);
      }

      String rez = sb.toString();

      //strip the trailing tokenSeparator
      rez = rez.substring(0, rez.length() - tokenSeparator.length());

      rez = rez + suffix;

      return rez;
   }

   /**
    * The separator goes only between elements, and an empty array gives "". A null element is
    * appended as the text "null".
    */
   public static String joinStrings(String[] strings, String separator) {
      if (strings == null || separator == null)
         return null;

      StringBuffer res = new StringBuffer();

      for (int i = 0; i < strings.length; ++i) {
         if (i > 0) {
            res.append(separator);
         }
         res.append(strings[i]);
      }

      return res.toString();
   }

   /**
    * returns the suffix of a string containing a separator
    * (ex: name1/name2    --> name2
    *
    * @param nameWithPath   string to parse
    * @param separator      using a separator
    * @return the substring after the separator, null if the nameWithPAth is null
    */
   public static String getSuffixUntilSeparator(String nameWithPath, char separator){
      if (nameWithPath == null)
         return null;
      // lastIndexOf returns -1 when the separator is absent, so the whole string is returned; a
      // trailing separator gives "".
      return nameWithPath.substring(nameWithPath.lastIndexOf(separator)+1);
   }


    /**
     * Backslash-escapes the double quote, backslash and slash, and writes \b, \f, \n, \r and \t as
     * two-character escapes; every other character is copied unchanged.
     */
    public static String escapeJSONString(String st) {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < st.length(); i++) {
            char ch = st.charAt(i);
            switch (ch) {
                case '\"':
                case '\\':
                case '/':
                    sb.append('\\');
                    sb.append(ch);
                    break;
                case '\b':
                    sb.append('\\');
                    sb.append('b');
                    break;
                case '\f':
                    sb.append('\\');
                    sb.append('f');
                    break;
                case '\n':
                    sb.append('\\');
                    sb.append('n');
                    break;
                case '\r':
                    sb.append('\\');
                    sb.append('r');
                    break;
                case '\t':
                    sb.append('\\');
                    sb.append('t');
                    break;
                default:
                    sb.append(ch);
            }
        }
        return sb.toString();

    }
}
