package MH.AeroTools.Util;

// one line <tag>content</tag>
public class XMLBlock
{
   private String m_sContent;

   public XMLBlock(String sLine)
   {
      m_sContent = "";
      if (sLine != null)
      {
         int nStart = sLine.indexOf('>');
         if (nStart >= 0)
         {
            // Without a closing tag the content runs to the end of the line; without any '>' it
            // stays empty.
            int nEnd = sLine.indexOf("</", nStart + 1);
            m_sContent = sLine.substring(nStart + 1, (nEnd < 0) ? sLine.length() : nEnd).trim();
         }
      }
   }

   // the text between the opening and the closing tag, trimmed
   public String getContent()
   {
      return m_sContent;
   }
}
