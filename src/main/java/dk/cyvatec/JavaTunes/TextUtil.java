package dk.cyvatec.JavaTunes;

final class TextUtil
{
    /**
     * On JRE versions above 13, target is used as a regex. Older versions do a literal search and
     * replace.
     */
    public static String replace( String main, String target, String replacement )
    {
        if ( Common.JREVersion > 13 )
            return main.replaceAll( target, replacement );
        
        StringBuffer sb = new StringBuffer(main);
        // An empty target matches nowhere, so the text is returned as it is.
        int idx = target.length() > 0 ? sb.toString().indexOf(target) : -1;
        while (idx != -1)
        {
            sb.replace( idx, idx + target.length(), replacement);
            // The search restarts after the inserted text, so it is never matched again.
            idx = sb.toString().indexOf( target, idx + replacement.length());
        }
        return sb.toString();
    }
}
