package de.intarsys.pdf.pd;

/**
 * Annotation with extended style management
 */
public interface IStylableAnnotation {

	/**
	 * Optional array specifying the interior colour used for displaying the
	 * annotation, or <code>null</code> if no interior colour is specified. The
	 * specific meaning of the colour depends on the annotation type
	 *
	 * @return The interior colour used for displaying the annotation, or
	 *         <code>null</code> if no interior colour is specified.
	 */
	float[] getInnerColor();

	/**
	 * Set the optional array specifying the interior colour used for displaying
	 * the annotation, or <code>null</code> if no interior colour is specified.
	 * The specific meaning of the colours depends on the annotation type
	 *
	 * @param innerColor
	 *            The interior colour used for displaying the annotation, or
	 *            <code>null</code> if no interior colour is specified.
	 */
	void setInnerColor(float[] innerColor);

	/**
	 * Optional array specifying the border colour used for displaying the
	 * annotation, or <code>null</code> if no border colour is specified. The
	 * specific meaning of the colour depends on the annotation type
	 *
	 * @return The border colour used for displaying the annotation, or
	 *         <code>null</code> if no border colour is specified.
	 */
	float[] getBorderColor();

	/**
	 * Set the optional array specifying the border colour used for displaying
	 * the annotation, or <code>null</code> if no border colour is specified.
	 * The specific meaning of the colours depends on the annotation type
	 *
	 * @param borderColor
	 *            The border colour used for displaying the annotation, or
	 *            <code>null</code> if no border colour is specified.
	 */
	void setBorderColor(float[] borderColor);

}
