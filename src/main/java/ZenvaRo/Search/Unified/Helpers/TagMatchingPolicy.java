/*
 * Decides whether one candidate element fits the expected attributes of a selector tag, and how
 * well. matchImpl checks each attribute the AttributesContainer holds in a fixed order, reading
 * the element's value from attributesAccessor by a numeric slot. Each expected value's Matches
 * adds scores to one shared DoubleSummaryStatistics. The first failing attribute ends the check
 * with a non-match carrying the scores gathered so far. Each check has its own try/catch, so an
 * exception is only logged and that attribute counts as passed. The java state set and the active
 * attribute count are computed once in the constructor and reused for every candidate.
 */
package ZenvaRo.Search.Unified.Helpers;

import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.Search.AttributeValue.AttributesContainer;
import ZenvaRo.Search.AttributeValue.NumberAttributeValue;
import ZenvaRo.Search.DoubleSummaryStatistics;
import ZenvaRo.Search.MatchingResult;
import ZenvaRo.UiPathBridgeImpl;
import ZenvaRo.Utils.StringUtils;

import java.util.Set;

public class TagMatchingPolicy
{
	private final AttributesContainer attributesContainer;
	private final int activeAttributesCount;
      /**
       * Null when the container has no javaState. It is read only in the matching type 1 branch,
       * which runs only when javaState is set.
       */
      private final Set javaStateSet; // parsed attribute, set for faster access
      
      private UiPathLogger logger = UiPathLoggerManager.getLogger();


	// ================================================================================
	public TagMatchingPolicy(AttributesContainer attributesContainer)
	{
            this.attributesContainer = attributesContainer;
            
            // Parsed once here and reused by every later matchImpl call.
            this.javaStateSet =  (this.attributesContainer.javaState != null) ? StringUtils.parseJState(this.attributesContainer.javaState.value) : null;

            // This cached count decides in match whether any attribute check runs at all.
            this.activeAttributesCount = this.attributesContainer.countActiveAttributes();

	}
        
	// ================================================================================
	
	public int getAttributeCount()
        {
		return this.activeAttributesCount;
	}
        
	// ================================================================================

	public MatchingResult match(AttributeAccessPolicy attributesAccessor)
	{
            // A count of zero skips every check and reports a match with exactly one score of 0.0.
            // This differs from the 1.0 that matchImpl adds when no check recorded a score.
            if (getAttributeCount() == 0)
            {
                // when all attributes are fuzzy, we may have a total atributes count == 0 
                // in this case, report a match
                
                DoubleSummaryStatistics scores = new DoubleSummaryStatistics();
                scores.Accept(0.0d);
                return new MatchingResult(true, scores);
            }

            return matchImpl(attributesAccessor);
	}

	// ================================================================================

      
      	public MatchingResult matchImpl(AttributeAccessPolicy attributesAccessor)
      	{
            // Shared by all checks below; each Matches call may add to it. It is returned with
            // both matches and non-matches, so callers get the partial scores too.
            DoubleSummaryStatistics elementScore = new DoubleSummaryStatistics();

            // A missing container yields a non-match with empty statistics.
            if (this.attributesContainer == null)
            {
                  logger.error("AttributesContainer is null.");
                  return new MatchingResult(false, elementScore);
            }

            // Table row is read from slot 8 and checked first. A failing value returns at once and
            // skips every later attribute.
            try
            {
                  if (attributesContainer.tableRow !=  null)
                  {
                        Integer curAttrInteger = (Integer) attributesAccessor.GetValue(8);
                        if (!this.attributesContainer.tableRow.Matches(curAttrInteger, elementScore))
                        {
                              return new MatchingResult(false, elementScore);
                        }
                  }
            }
            catch (Throwable throwable)
            {
                  // The exception is swallowed: it is logged and the check counts as passed, so
                  // matching goes on with the next attribute. One example is a ClassCastException
                  // when the slot does not hold an Integer.
                  logger.exception("Exception", throwable);
            }
            
            
            
		try
            {
                  // Table column is read from slot 9 and follows the same fail-fast rule.
                  if (this.attributesContainer.tableCol !=  null)
                  {
                        Integer curAttrInteger = (Integer) attributesAccessor.GetValue(9);
                        if (!this.attributesContainer.tableCol.Matches(curAttrInteger, elementScore))
                        {
                              return new MatchingResult(false, elementScore);
                        }
                  }
            }
            catch (Throwable throwable)
            {
                  logger.exception("Exception", throwable);
            }
            
		// The string attributes follow in this order, each from its own slot: role 0, name 1,
		// virtName 2, headerRow 3, headerCol 4, className 5.
		try
            {
                  if (this.attributesContainer.role !=  null)
                  {
                        String curAttrStr = (String) attributesAccessor.GetValue(0);
                        if (!this.attributesContainer.role.Matches(curAttrStr, elementScore))
                        {
                              return new MatchingResult(false, elementScore);
                        }
                  }
            }
            catch (Throwable throwable)
            {
                  logger.exception("Exception", throwable);
            }

            
		try
            {
                  if (this.attributesContainer.name !=  null)
                  {
                        String curAttrStr = (String) attributesAccessor.GetValue(1);
                        if (!this.attributesContainer.name.Matches(curAttrStr, elementScore))
                        {
                              return new MatchingResult(false, elementScore);
                        }
                  }
            }
            catch (Throwable throwable)
            {
                  logger.exception("Exception", throwable);
            }

            
		try
            {
                  if (this.attributesContainer.virtName !=  null)
                  {
                        String curAttrStr = (String) attributesAccessor.GetValue(2);
                        if (!this.attributesContainer.virtName.Matches(curAttrStr, elementScore))
                        {
                              return new MatchingResult(false, elementScore);
                        }
                  }
            }
            catch (Throwable throwable)
            {
                  logger.exception("Exception", throwable);
            }

            
		try
            {
                  if (this.attributesContainer.headerRow !=  null)
                  {
                        String curAttrStr = (String) attributesAccessor.GetValue(3);
                        if (!this.attributesContainer.headerRow.Matches(curAttrStr, elementScore))
                        {
                              return new MatchingResult(false, elementScore);
                        }
                  }
            }
            catch (Throwable throwable)
            {
                  logger.exception("Exception", throwable);
            }

		try
            {
                  if (this.attributesContainer.headerCol !=  null)
                  {
                        String curAttrStr = (String) attributesAccessor.GetValue(4);
                        if (!this.attributesContainer.headerCol.Matches(curAttrStr, elementScore))
                        {
                              return new MatchingResult(false, elementScore);
                        }
                  }
            }
            catch (Throwable throwable)
            {
                  logger.exception("Exception", throwable);
            }

		try
            {
                  if (this.attributesContainer.className !=  null)
                  {
                        String curAttrStr = (String) attributesAccessor.GetValue(5);
                        if (!this.attributesContainer.className.Matches(curAttrStr, elementScore))
                        {
                              return new MatchingResult(false, elementScore);
                        }
                  }
            }
            catch (Throwable throwable)
            {
                  logger.exception("Exception", throwable);
            }

		try
            {
                  if (this.attributesContainer.javaState !=  null)
                  {
                        String curAttrStr = (String) attributesAccessor.GetValue(6);
                        // Matching type 1 does not call Matches. Instead it checks the element's
                        // state against the set parsed in the constructor, through the access
                        // bridge. It therefore records the score itself: 0.0 before returning a
                        // non-match, or 1.0 on success.
                        if (this.attributesContainer.javaState.GetMatchingType() == 1)
                        {
                              // check the element state against the parsed state set
                              if (!getAccessBridge().checkJState(curAttrStr, javaStateSet))
                              {
                                    elementScore.Accept(0.0d);
                                    return new MatchingResult(false, elementScore);
                              }
                              else
                              {
                                    elementScore.Accept(1.0d);
                              }
                        }
                        else
                        {
                              // Any other matching type compares the raw state string through
                              // Matches like the other attributes.
                              if (!this.attributesContainer.javaState.Matches(curAttrStr, elementScore))
                              {
                                    return new MatchingResult(false, elementScore);
                              }
                        }
                  }
            }
            catch (Throwable throwable)
            {
                  logger.exception("Exception", throwable);
            }

		try
            {
                  if (this.attributesContainer.accCtxCls !=  null)
                  {
                        // The accessible context class is read from slot 7.
                        String curAttrStr = (String) attributesAccessor.GetValue(7);
                        if (!this.attributesContainer.accCtxCls.Matches(curAttrStr, elementScore))
                        {
                              return new MatchingResult(false, elementScore);
                        }
                  }
            }
            catch (Throwable throwable)
            {
                  logger.exception("Exception", throwable);
            }

		try
            {
                  if (this.attributesContainer.hasTableAncestor !=  null)
                  {
                        // hasTableAncestor is cast to Integer from slot 11, like the table row and
                        // column.
                        Integer curAttrInteger = (Integer) attributesAccessor.GetValue(11);
                        if (!this.attributesContainer.hasTableAncestor.Matches(curAttrInteger, elementScore))
                        {
                              return new MatchingResult(false, elementScore);
                        }
                  }
            }
            catch (Throwable throwable)
            {
                  logger.exception("Exception", throwable);
            }

		try
            {
                  if (this.attributesContainer.backgroundColor !=  null)
                  {
                        // Background colour reads slot 13 and foreground colour slot 12, so the
                        // check order does not follow the slot numbers.
                        String curAttrStr = (String) attributesAccessor.GetValue(13);
                        if (!this.attributesContainer.backgroundColor.Matches(curAttrStr, elementScore))
                        {
                              return new MatchingResult(false, elementScore);
                        }
                  }
            }
            catch (Throwable throwable)
            {
                  logger.exception("Exception", throwable);
            }

		try
            {
                  if (this.attributesContainer.foregroundColor !=  null)
                  {
                        String curAttrStr = (String) attributesAccessor.GetValue(12);
                        if (!this.attributesContainer.foregroundColor.Matches(curAttrStr, elementScore))
                        {
                              return new MatchingResult(false, elementScore);
                        }
                  }
            }
            catch (Throwable throwable)
            {
                  logger.exception("Exception", throwable);
            }

            // If no check added a score, for example when no attribute is set, a single 1.0 is
            // recorded. This way a match always carries at least one score.
            if (elementScore.GetCount() == 0)
            {
                  elementScore.Accept(1.0d);
            }
            return new MatchingResult(true, elementScore);
      }

      // ================================================================================

      public NumberAttributeValue getExpectedIndex() 
      {
            // Null when the tag has no index attribute. TagMatchingBehavior reads the same field
            // to turn on index matching.
            return attributesContainer.index;
      }

      public AttributesContainer getAttributesContainer()
      {
            return this.attributesContainer;
      }
      // ================================================================================

      private UiPathBridgeImpl getAccessBridge()
      {
            // Returns the shared static bridge instance, read on each call rather than stored.
            return UiPathBridgeImpl.theAccessBridge;
      }
      
}
