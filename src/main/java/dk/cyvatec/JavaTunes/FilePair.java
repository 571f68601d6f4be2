package dk.cyvatec.JavaTunes;

/**
 * Holds two tracks reported as likely duplicates; toString joins their summaries with an equals
 * sign.
 */
final class FilePair
{
    public Track first;
    public Track second;
    
    public FilePair( Track first, Track second )
    {
        this.first = first;
        this.second = second;
    }
    
    public final String toString()
    {
        return first.getSummary() + " = " + second.getSummary();
    }
}
