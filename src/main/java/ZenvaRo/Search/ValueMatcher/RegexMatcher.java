/*
 * Decides whether a string attribute's regular expression matches a whole target string, and
 * records a quality score of 1.0 or 0.0 in the stats. Number values are not supported. The
 * compiled pattern is cached in instance fields between calls. One instance therefore carries
 * state across matches, and it recompiles only when the pattern or the case flag changes.
 */
package ZenvaRo.Search.ValueMatcher;

import ZenvaRo.CustomAccessible.ReflectionHelpers;
import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.Search.AttributeValue.NumberAttributeValue;
import ZenvaRo.Search.AttributeValue.StringAttributeValue;
import ZenvaRo.Search.DoubleSummaryStatistics;
import ZenvaRo.UiPathBridgeImpl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexMatcher extends ValueMatcher
{

   /**
    * Matching only runs when the JRE version check reports version 4 or above; otherwise the
    * method returns false without touching stats. Any throwable raised while matching is logged
    * and the result is false.
    */
   public boolean Matches(StringAttributeValue patternObj, String targetObj, DoubleSummaryStatistics stats)
   {
      if (!UiPathBridgeImpl.theAccessBridge.getJreVersionService().isRunningOnJre4()) {
         logger.warning("Java 3 detected; regex is not available on this version");
         return false;
      }

      try {
         // A null target is treated as the empty string, so a pattern such as ".*" still matches
         // it.
         if (targetObj == null) {// the target might be null :(
            targetObj = "";
         }

         SetPattern(patternObj.value, patternObj.caseSensitive);

         boolean isMatch = false;
         // The matcher comes from a reflective call on the cached compiled pattern. A null result
         // leaves isMatch false, and matches() succeeds only if the entire target matches, not a
         // substring.
         Object matcher = ReflectionHelpers.callDeclaredMethod(patternMatcher, "matcher", new Object[]{targetObj});
         if (matcher != null)
            isMatch = ((Matcher)matcher).matches();

         double quality;
         quality = isMatch ? 1.0 : 0.0;
         // The quality is recorded in stats before the threshold test, so non-matches are counted
         // too.
         stats.Accept(quality);

         // The quality is 1.0 or 0.0. A fuzzyLevel of 0 or below therefore accepts even a
         // non-match, and a fuzzyLevel above 1.0 rejects everything.
         return quality >= patternObj.fuzzyLevel;
      } catch (Throwable e) {
         logger.exception("Exception ", e);
      }
      return false;
   }

    /**
     * This overload always logs an error and returns false, and it leaves stats unchanged.
     */
    public boolean Matches(NumberAttributeValue value, Integer targetObj, DoubleSummaryStatistics stats)
    {
        logger.error("RegexMatcher not implemented for integer values.");
        return false;
    }



    /**
     * Case flag of the currently cached pattern; it starts as true.
     */
    private boolean caseSensitive = true;

   /**
    * Cached compiled Pattern, held as Object; it stays null until the first successful compile.
    */
   private Object patternMatcher = null;
   private String patternText = null;
   private UiPathLogger logger = UiPathLoggerManager.getLogger();

   /**
    * The reuse check compares patternText with ==, so an equal but distinct String instance causes
    * a recompile. Compile exceptions are logged and swallowed, leaving no pattern, so nothing
    * matches.
    */
   private void SetPattern(String pattern, boolean caseSensitive)
   {
      try {
         // don't recompile the pattern unless necessary
         if (this.patternMatcher != null && patternText == pattern && this.caseSensitive == caseSensitive)
            return;

         this.patternText = pattern;
         this.caseSensitive = caseSensitive;
         this.patternMatcher = null;

         // A flag value of 0 means the default case-sensitive matching; otherwise only
         // CASE_INSENSITIVE is set.
         this.patternMatcher = Pattern.compile(pattern, caseSensitive ? 0x0 : Pattern.CASE_INSENSITIVE);
      } catch (Throwable e) {
         logger.exception("Exception ", e);
      }
   }
}
