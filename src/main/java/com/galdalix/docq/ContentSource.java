package com.galdalix.docq;

/**
 * This interface abstracts a data source whose contents can be
 * written to an output stream.
 */
public interface ContentSource
{
	/**
	 * Obtain the content type of the source.
	 * 
	 * @return the content type.
	 */
    public String getContentType();

    /**
     * Obtain the filename of the source.
     * 
     * @return the filename of the source.
     */
    public String getFileName();

    /**
     * Writes the part's contents.
     * @param os the output stream to write the data to.
     * @throws IOException if an error occurs.
     */
    public void writeTo(java.io.OutputStream os) throws java.io.IOException;
}
