/*
 * Score statistics of a match: one score in [0, 1] per checked attribute. The JDK's statistics do
 * the work; this class only gives them the names the search code and the native caller use.
 */
package ZenvaRo.Search;

public class DoubleSummaryStatistics extends java.util.DoubleSummaryStatistics
{
    public void Accept(double value)
    {
        accept(value);
    }

    public int GetCount()
    {
        return (int) getCount();
    }

    /**
     * 0 when no score was recorded.
     */
    public double GetAverage()
    {
        return getAverage();
    }

    public void Combine(DoubleSummaryStatistics other)
    {
        if (other != null)
        {
            combine(other);
        }
    }
}
