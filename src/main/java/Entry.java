/**
 * Entry contract: load data from a panel, three strings and a flag, and expand on request; both
 * may throw DataEntryException.
 */
interface Entry
{
  public abstract void DataEntry(MainPanel paramMainPanel, String paramString1, String paramString2, String paramString3, boolean paramBoolean)
    throws DataEntryException;

  public abstract boolean expand(boolean paramBoolean)
    throws DataEntryException;
}
