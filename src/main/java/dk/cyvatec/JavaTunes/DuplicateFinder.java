/*
 * Compares every pair of registry tracks by artist plus title and reports near matches to the
 * dialog. The constructor clears duplicateFlag on every track. run marks the later track of each
 * reported pair, so that track is skipped as the second of any later pair. Strings have spaces
 * removed and are lowercased before comparison. Pairs whose lengths differ by more than 3 are
 * skipped, and those within edit distance 2 are reported unless they differ only in digits. The
 * dialog stops the scan by clearing running.
 */
package dk.cyvatec.JavaTunes;

import java.util.ArrayList;

/**
 * Purpose: Do the actual duplicate finding in a thread
 */
final class DuplicateFinder extends Thread
{
    /**
     * This is the registry's list itself, not a copy.
     */
    ArrayList files;
    DuplicateDialog dialog;
    boolean running = true;
    
    public DuplicateFinder( DuplicateDialog owner )
    {
        dialog = owner;
        files = TrackRegistry.songs;
        
        for ( int i = 0; i < files.size(); i++ )
        {
            Track file = (Track)files.get( i );
            file.duplicateFlag = 0; // Not marked as duplicate yet
        }
    }
        
    /**
     * Returns true when the strings differ, every differing position holds a digit in both
     * strings, and any extra tail of the longer string is all digits. Example: "track1" against
     * "track2" gives true, and "song" against "song2" gives true. "song" against "sang" gives
     * false.
     */
    private static boolean differsOnlyByDigits( String s1, String s2 )
    {
        int i;
        int commonLength = s1.length();
        if ( s2.length() < commonLength )
            commonLength = s2.length();
        
        char c1, c2;

        if ( s1.equals(s2) )
        {
            // Equal strings count as not differing by digits, so exact duplicates are still
            // reported by run.
            return false;
        }
        
        // Check the common parts
        for ( i = 0; i < commonLength; i++ )
        {
            c1 = s1.charAt(i);
            c2 = s2.charAt(i);
            if ( c1 != c2 )
            {
                if ( Character.isDigit(c1)==false || Character.isDigit(c2)==false )
                    return false;
            }
            
        }
        
        // Check for extra numbers
        for ( ; i < s1.length(); i++ )
            if ( Character.isDigit(s1.charAt(i))==false )
                return false;

        // After the common loop, i equals the shorter length, so only the longer string has a tail
        // left to check.
        for ( ; i < s2.length(); i++ )
            if ( Character.isDigit(s2.charAt(i))==false )
                return false;

        // All the rest is digits
        return true;
    }
    
    public final void run()
    {
        int totalDuplicates = 0;
        try
        {
            Track first, second;
            int i, j;
            int distance;
            // The size is read once. Starting j at i+1 compares each unordered pair exactly once.
            int size = files.size();
            
            for ( i = 0; i < size; i++ )
            {
                for ( j = i+1; j < size; j++ )
                {
                    first = (Track)files.get( i );
                    second = (Track)files.get( j );
                    
                    // Skips tracks already marked, a first track with no artist or title, and a
                    // second track with neither. The empty checks also keep substring(0,1) from
                    // failing.
                    if ( second.duplicateFlag == 1 || first.title.equals("") || first.artist.equals("")
                         || ( second.artist + second.title ).equals("") )
                    {
                        continue;
                    }
                    
                    String s1 = first.artist+first.title;
                    String s2 = second.artist+second.title;
                    
                    // A different first character ends the inner loop for this i, so later tracks
                    // are not compared with it. This happens before spaces are removed and is
                    // case-insensitive.
                    if ( s1.substring(0,1).equalsIgnoreCase(s2.substring(0,1))==false )
                        break;

                    // Remove spaces in all compares
                    s1 = TextUtil.replace( s1, " ", "");
                    s2 = TextUtil.replace( s2, " ", "");

                    // To lowercase
                    s1 = s1.toLowerCase();
                    s2 = s2.toLowerCase();
                    
                    // The edit distance is at least the length difference, so a difference above 3
                    // can never reach distance 2. Skipping it saves the matrix work.
                    int lengthDifference = s1.length() - s2.length();
                    if ( lengthDifference > 3 || lengthDifference < -3 )
                        continue;
                    
                    distance = editDistance( s1, s2 );
                    // Example: "abbasos1" against "abbasos2" has distance 1 but differs only by a
                    // digit, so it is not added. Two titles that match after lowercasing have
                    // distance 0 and are added.
                    if ( distance < 3 )
                    {
                        System.out.println( s1 + " : " + s2 + " -> D: "+distance );
                        if ( differsOnlyByDigits(s1, s2) == false )
                        {
                            System.out.println( "Added");
                            totalDuplicates++;
                            second.duplicateFlag = 1; // second is duplicate in this scan
                            dialog.addResult( first, second, (i+1) + " out of "+size+". Duplicates found: "+totalDuplicates );
                        }
                    }

                    // The test uses the outer index. On rows where i is a multiple of 4, a status
                    // update is posted for every inner pass that gets this far.
                    if ( (i % 4) == 0 ) // only each 4th loop
                    {
                        dialog.addResult( null, null, (i+1) + " out of "+size+". Duplicates found: "+totalDuplicates );
                    }
                    
                    // Pairs skipped by continue or break never reach this check, so a stop takes
                    // effect only at the next fully compared pair.
                    if ( running == false )
                        return;
                }
            }
        }
        catch ( Exception e )
        {
            // An exception ends the scan early but still reaches onFinished. A stop through the
            // return above does not.
            System.out.println( "DUP Error: "+e );
        }
        
        dialog.onFinished(totalDuplicates);
    }
    
    /**
     * Levenshtein distance, where insert, delete and substitute each cost 1. matrix[i][j] holds
     * the distance between the first i characters of one string and the first j of the other.
     * Example: "cat" against "cut" gives 1.
     */
    private static int editDistance(String first, String second)
    {
        int[][] matrix = new int[first.length() + 1][];
        int n = first.length();
        int m = second.length();
        
        for( int i = 0; i < n + 1; i++)
        {
            matrix[i] = new int[m + 1];
        }
        
        matrix[0][0] = 0;
        // Turning an empty prefix into a prefix of length k takes k steps, which fills the first
        // row and column.
        for(int i = 1; i <= m; i++)
            matrix[0][i] = matrix[0][i-1] + 1; 

        for(int i = 1; i <= n; i++)
        {
            matrix[i][0] = matrix[i-1][0] + 1;

            for(int j = 1; j <= m; j++)
            {
                int cost = matrix[i-1][j-1];
                if ( first.charAt(i - 1) != second.charAt(j - 1) )
                    cost++;
                matrix[i][j] = Math.min( cost, Math.min( matrix[i-1][j] + 1, 
                                          matrix[i][j-1] + 1 ) );
            }
        }

        return matrix[first.length()][second.length()];
    }
}
