package com.peltanor.portal.common.database;

/**
 * Used to signal whether or not a license is valid.
 */
public class ValidationResult
{
    /**
     * Set when the license fails the server's integrity check.
     */
    public boolean _invalid;
    /**
     * Kept separate from _invalid, so a key can be well formed yet revoked.
     */
    public boolean _revoked;
    /**
     * Hint to the grounds for failure. It stays null when the license is valid.
     */
    public String _reason;

    /**
     * Default state means a valid, unrevoked license with no reason.
     */
    public ValidationResult()
    {
        _invalid = false;
        _revoked = false;
        _reason = null;
    }

    public ValidationResult(boolean invalid, boolean revoked, String reason)
    {
        _invalid = invalid;
        _revoked = revoked;
        _reason = reason;
    }
}
