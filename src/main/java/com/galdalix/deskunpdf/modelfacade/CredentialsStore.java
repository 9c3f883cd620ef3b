package com.galdalix.deskunpdf.modelfacade;

import com.galdalix.stingray.options.Credentials;

import java.util.Map;

import javolution.util.FastMap;

/**
 * Holds the credentials of password protected documents.
 */
public class CredentialsStore {

    /**
     * Keyed by the document's file. A second putCredentials for the same file replaces the earlier
     * entry.
     */
    private Map credentialsByKey = new FastMap();

    /**
     * Registers a document which has "owner" and/or "user" passwords.
     *
     * @param  document     a document with at least one password.
     * @param  credentials  user password information - may be null
     */
    public final void putCredentials(PdfDocumentModel document, Credentials credentials) {
        // Put known passwords in map, keyed by the document file.
        credentialsByKey.put(document.getFile(), credentials);
    }
}
