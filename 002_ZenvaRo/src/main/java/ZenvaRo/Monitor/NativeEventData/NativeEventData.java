package ZenvaRo.Monitor.NativeEventData;

/**
 * Base data for a native event filter, holding its id, event name and two match flags.
 */
public abstract class NativeEventData 
{
    private int id;
    private String eventName;
    private boolean matchSync;
    private boolean matchChildren;
    
    public NativeEventData(int id, String eventName, boolean matchSync, boolean matchChildren)
    {
        this.id = id;
        this.eventName = eventName;
        this.matchSync= matchSync;
        this.matchChildren = matchChildren;
    }
    
    public int getId() 
    {
        return id;
    }
    
    public String getEventName() 
    {
        return eventName;
    }
    
    public boolean matchSync() 
    {
        return matchSync;
    }
    
    @Override
    public boolean equals(Object o) 
    {
        if (this == o) 
            return true;
        if (o == null || getClass() != o.getClass()) 
            return false;

        NativeEventData data = (NativeEventData) o;

        // Equality and hashCode use only the id, so two filters with the same id count as one in
        // sets and maps.
        return id == data.id;
    }
    
    public boolean isMatchChildren()
    {
        return matchChildren;
    }

    @Override
    public int hashCode() 
    {
        return id;
    }
}
