/*
 * Formats a help listing of command-line options and writes it to standard output. print wraps
 * System.out in a writer and emits an optional header, the option table, then an optional footer,
 * each wrapped to maxWidth. printOptions sorts the options by sort key ignoring case, builds every
 * label in a first pass to find the widest, then pads each label to that width, appends the
 * description and wraps the row so continuation lines start under the description column. wrapText
 * and findBreak do all line breaking, and all output uses the lineSeparator field.
 */
package FenvoZa;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class PrintLayout
{
    public int maxWidth = 100;
    public int indent = 1;
    public int labelIndent = 3;
    public String lineSeparator = PlatformUtils.getSystemProperty("line.separator", "\r\n");
    public String shortPrefix = "-";
    public String longPrefix = "--";
    private Comparator comparator;

    public PrintLayout()
    {
        comparator = new ItemComparator();
    }

    public void print(String header, OptionSet cmdLine)
    {
        printSection(maxWidth, header, cmdLine, "");
    }

    private void printSection(int width, String header, OptionSet cmdLine, String footer)
    {
        // The writer is flushed but never closed, so System.out stays open for later output.
        PrintWriter writer = new PrintWriter(System.out);
        printBlock(writer, width, header, cmdLine, indent, labelIndent, footer);
        writer.flush();
    }

    private void printBlock(PrintWriter writer, int width, String header, OptionSet cmdLine, int indent,
        int labelIndent, String footer)
    {
        // Header and footer wrap with tab stop 0, so their continuation lines start at the left
        // margin.
        if (!PlatformUtils.isNullOrEmpty(header))
            printLine(writer, width, header);
        printOptions(writer, width, cmdLine, indent, labelIndent);
        if (!PlatformUtils.isNullOrEmpty(footer))
            printLine(writer, width, footer);
    }

    private void printOptions(PrintWriter writer, int width, OptionSet cmdLine, int indent, int labelIndent)
    {
        StringBuffer sb = new StringBuffer();
        String leftPad = spaces(indent);
        String nextLinePad = spaces(labelIndent);
        int maxLabelLength = 0;
        Vector labels = new Vector();
        Vector itemsVec = cmdLine.getOptions();
        Collections.sort(itemsVec, comparator);
        for (Object obj : itemsVec)
        {
            OptionItem item = (OptionItem)obj;
            StringBuffer label = new StringBuffer(8);
            if (item.getShortName() == null)
            {
                // With default prefixes and a one-character short name, "-x," takes three
                // characters, so the three spaces put this long name in the same column as long
                // names that follow a short one.
                label.append(leftPad).append("   " + longPrefix).append(item.getLongName());
            }
            else
            {
                label.append(leftPad).append(shortPrefix).append(item.getShortName());
                if (item.hasLongName())
                    label.append(',').append(longPrefix).append(item.getLongName());
            }
            if (item.hasArgument())
            {
                if (item.hasArgumentName())
                    label.append(" <").append(item.getArgumentName()).append(">");
                else
                    label.append(' ');
            }
            labels.add(label);
            // The widest label fixes the column where every description starts.
            maxLabelLength = label.length() > maxLabelLength ? label.length() : maxLabelLength;
        }
        int count = 0;
        for (Object obj : itemsVec)
        {
            OptionItem item = (OptionItem)obj;
            // Labels were stored in the same order as this second pass over the same sorted
            // vector, so the running index matches each item to its own label.
            StringBuffer label = new StringBuffer(labels.get(count++).toString());
            if (label.length() < maxLabelLength)
                label.append(spaces(maxLabelLength - label.length()));
            label.append(nextLinePad);
            // Continuation lines of a long description indent to this column, for example 20 + 3 =
            // 23 when the widest label is 20 characters.
            int start = maxLabelLength + labelIndent;
            if (item.getDescription() != null)
                label.append(item.getDescription());
            wrapText(sb, width, start, label.toString());
            sb.append(lineSeparator);
        }
        // Each row already ends with lineSeparator, so println leaves one extra empty line after
        // the table.
        writer.println(sb.toString());
    }

    private void printLine(PrintWriter writer, int width, String line)
    {
        printWrapped(writer, width, 0, line);
    }

    private void printWrapped(PrintWriter writer, int width, int nextLineTabStop, String text)
    {
        StringBuffer sb = new StringBuffer(text.length());
        wrapText(sb, width, nextLineTabStop, text);
        writer.println(sb.toString());
    }

    /**
     * The first line gets no padding; each later line gets nextLineTabStop spaces, and only the
     * last piece is appended without trimming its end.
     */
    private StringBuffer wrapText(StringBuffer sb, int width, int nextLineTabStop, String text)
    {
        int pos = findBreak(text, width, 0);
        if (pos == -1)
        {
            sb.append(rtrim(text));
            return sb;
        }
        sb.append(rtrim(text.substring(0, pos))).append(lineSeparator);
        // A tab stop at or beyond the width would leave no room for text, so it drops to a single
        // space.
        if (nextLineTabStop >= width)
            nextLineTabStop = 1;
        String tab = spaces(nextLineTabStop);
        do
        {
            // Leading spaces of the remainder are trimmed before padding, so continuation lines
            // align exactly on the tab stop.
            text = tab + text.substring(pos).trim();
            pos = findBreak(text, width, 0);
            if (pos == -1)
            {
                sb.append(text);
                return sb;
            }
            // A break at the last padding space would emit a line of padding only and retry the
            // same word, so an overlong word is instead cut at the width.
            if (text.length() > width && pos == nextLineTabStop - 1)
                pos = width;
            sb.append(rtrim(text.substring(0, pos))).append(lineSeparator);
        }
        while (true);
    }

    /**
     * For "hello world" with width 8 there is no newline or tab, 8 < 11, and the backward scan
     * checks indices 8, 7 and 6 before finding the space at 5, which it returns.
     */
    private int findBreak(String s, int width, int pos)
    {
        int result = -1;
        // A newline or tab within the width forces the break just after it; rtrim later strips
        // that character from the emitted line.
        if ((result = s.indexOf('\n', pos)) != -1 && result <= width)
            return result + 1;
        if ((result = s.indexOf('\t', pos)) != -1 && result <= width)
            return result + 1;
        if (pos + width >= s.length())
            return -1;
        for (int index = pos + width; index > pos; index--)
        {
            char c = s.charAt(index);
            if (c == ' ' || c == '\n' || c == '\r')
                return index;
        }
        // With no space before the width, the next space after it is used, so the line runs past
        // the width.
        for (int index = pos + width; index < s.length(); index++)
        {
            char c = s.charAt(index);
            if (c == ' ' || c == '\n' || c == '\r')
                return index;
        }
        result = -1;
        return result;
    }

    private String spaces(int count)
    {
        StringBuffer sb = new StringBuffer(count);
        for (int i = 0; i < count; i++)
            sb.append(' ');
        return sb.toString();
    }

    private String rtrim(String s)
    {
        // Null and empty strings come back unchanged.
        if (s == null || s.length() == 0)
            return s;
        int len;
        for (len = s.length(); len > 0; len--)
            if (!Character.isWhitespace(s.charAt(len - 1)))
                break;
        return s.substring(0, len);
    }

    class ItemComparator
        implements Comparator
    {
        @Override
        public int compare(Object a, Object b)
        {
            OptionItem item1 = (OptionItem)a;
            OptionItem item2 = (OptionItem)b;
            return item1.getSortKey().compareToIgnoreCase(item2.getSortKey());
        }
    }

}
