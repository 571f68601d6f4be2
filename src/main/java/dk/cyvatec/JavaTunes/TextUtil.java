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
        int idx = sb.toString().indexOf(target);
        while (idx != -1)
        {
            sb.replace( idx, idx + target.length(), replacement);
            // The search restarts at idx+1, so text that was just inserted can be matched again.
            idx = sb.toString().indexOf( target, idx+1);
        }
        return sb.toString();
    }
}
