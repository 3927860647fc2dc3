package elrono.cadmarker;

/**
 * Used by {@link TextLine#getText} to resolve text based on a {@link TextLine}
 * instance.
 */
public interface TextLineResolver {

    /**
     * @param line The line providing the id for the text field
     * @return The text content of the field
     */
    public String resolveText(TextLine line);
}
