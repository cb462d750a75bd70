/*
 * Sequential ids of search results. findSelectors resets the sequence to the caller's cache id and
 * returns the next free id as the new cache id. EMPTY_ID is never handed out.
 */
package ZenvaRo.Search.Unified.Constants;

public class ResultIdGenerator
{
    public static final long EMPTY_ID = 0;

    private static long lastId = EMPTY_ID;

    public static synchronized void reset(long id)
    {
        lastId = id;
    }

    public static synchronized long getNext()
    {
        if (++lastId == EMPTY_ID)
        {
            ++lastId;
        }
        return lastId;
    }
}
