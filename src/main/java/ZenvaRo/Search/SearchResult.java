/*
 * One element found by a search: the element, its id and the id of the result it was found under
 * (selector chains), its score statistics and, when asked for, its on-screen position.
 */
package ZenvaRo.Search;

import ZenvaRo.Search.Unified.Constants.ResultIdGenerator;
import ZenvaRo.UiPathBridgeImpl;
import ZenvaRo.Utils.ScalingService;

import java.awt.Rectangle;

import javax.accessibility.AccessibleContext;

public class SearchResult
{
    public AccessibleContext element;
    public Rectangle position;
    public long id;
    public long parentId = ResultIdGenerator.EMPTY_ID;
    public DoubleSummaryStatistics matchingScore = new DoubleSummaryStatistics();

    /**
     * A walked element: it takes a fresh id, so matches found on it can be tied to it.
     */
    public SearchResult()
    {
        this.id = ResultIdGenerator.getNext();
    }

    /**
     * A match of a walked element keeps the walked element's id, which its descendants hold in
     * their ancestor lists; the score starts empty.
     */
    public SearchResult(SearchResult walked)
    {
        this.element = walked.element;
        this.id = walked.id;
    }

    public SearchResult(AccessibleContext element, DoubleSummaryStatistics matchingScore, long id)
    {
        this.element = element;
        this.matchingScore = matchingScore;
        this.id = id;
    }

    public void setScoreSummary(DoubleSummaryStatistics scoreSummary)
    {
        this.matchingScore = scoreSummary;
    }

    public void mergeScoreSummary(DoubleSummaryStatistics scoreSummary)
    {
        this.matchingScore.Combine(scoreSummary);
    }

    public double getSelectorScore()
    {
        return this.matchingScore.GetAverage();
    }

    /**
     * With wantLocation, sets position to the element's screen bounds, translated out of the
     * application space; the bounds are read again on each call.
     */
    public void updateBeforeSave(boolean wantLocation, ScalingService scalingService)
    {
        if (wantLocation)
        {
            this.position = UiPathBridgeImpl.theAccessBridge.getAccComponentUtils().getAccessibleBoundsOnScreenFromContext(this.element);
            if (this.position != null)
            {
                scalingService.translateRectangleOutsideAppSpace(this.position);
            }
        }
    }
}
