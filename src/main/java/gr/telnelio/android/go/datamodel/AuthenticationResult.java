/*
 * Carries the outcome of a staff sign-in: a GUID, the staff user, a success-or-fail status and the
 * shift, each reached through a getter and setter. Fields are capitalized, so a reflection-based
 * JSON mapper using default naming reads JSON keys of exactly these names. The nested enum
 * converts between numeric status codes and constants.
 */
package gr.telnelio.android.go.datamodel;

import java.util.UUID;

public class AuthenticationResult
{
    private UUID Guid;

    private Staff User;

    private AuthenticationStatus Status;

    private Shift Shift;

    public AuthenticationResult()
    {

    }

    public UUID getGuid()
    {
        return Guid;
    }

    public void setGuid(UUID guid)
    {
        Guid = guid;
    }

    public Staff getUser()
    {
        return User;
    }

    public void setUser(Staff user)
    {
        User = user;
    }

    public AuthenticationStatus getStatus()
    {
        return Status;
    }

    public void setStatus(AuthenticationStatus status)
    {
        Status = status;
    }

    public Shift getShift()
    {
        return Shift;
    }

    public void setShift(Shift shift)
    {
        Shift = shift;
    }

    /**
     * Each constant carries a fixed integer code, Success 0 and Fail 1, for use on the wire.
     */
    public enum AuthenticationStatus
    {
        Success(0),
        Fail(1);

        private int value;

        AuthenticationStatus(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Scans the constants in order and returns the first whose code matches: 1 gives Fail, and
         * an unknown code such as 2 gives null, so callers must handle null.
         */
        public static AuthenticationStatus findByValue(int value)
        {
            for (AuthenticationStatus status : AuthenticationStatus.values())
            {
                if (status.getValue() == value)
                {
                    return status;
                }
            }
            return null;
        }
    }
}
