/*
 * Declares the callbacks a renderer implements to turn a structured report into text. visitReport
 * handles the whole report, and each other method handles one content item type. Every callback
 * appends to the shared StringBuffer. The int level gives the nesting depth of the item, and the
 * last Object carries caller context through unchanged. The parameter type, not the method name,
 * decides which item kind each callback receives.
 */
package elrono.report;

/**
 * Interface of a pattern used to visit report content items.
 */
public interface ContentVisitor  {
	/**
	 * Takes no level, because the report is the root that the item callbacks hang under;
	 * implementations start their item walk from here.
	 */
	public void visitReport( StructuredReport report, StringBuffer content, Object data );
	public void visitReferences( ContentItem node, StringBuffer content, int level, Object data );
	/**
	 * Item callbacks are expected to render the item and then descend into its children at level +
	 * 1.
	 */
	public void visitCodeItem( ConceptCodeItem node, StringBuffer content, int level, Object data );
	public void visitSopReference( ReferencedSopItem node, StringBuffer content, int level, Object data );
	public void visitContainer( ModeItem node, StringBuffer content, int level, Object data );
	public void visitDate( DateItem node, StringBuffer content, int level, Object data );
	public void visitText( TimeItem node, StringBuffer content, int level, Object data );
	public void visitImage( ImageReferenceItem node, StringBuffer content, int level, Object data );
	public void visitMeasurement( MeasuredValueItem node, StringBuffer content, int level, Object data );
	public void visitPersonName( PersonNameItem node, StringBuffer content, int level, Object data );
	public void visitGraphic( GraphicItem node, StringBuffer content, int level, Object data );
	public void visitTextBlock( TextItem node, StringBuffer content, int level, Object data );
	public void visitTime( StringValueItem node, StringBuffer content, int level, Object data );
	public void visitUid( UidItem node, StringBuffer content, int level, Object data );
	public void visitWaveform( NumericItem node, StringBuffer content, int level, Object data );
}
