package ci.mtn.mobiletv.utils.smsparser;

/**
 * SmsSenderHolder hosts an array of phones number used by SmsReceiver to
 * know if an incoming sms has to be handled or not.
 */
public enum SmsSenderHolder
{

    /**
     * Enum singleton: one sender list shared by the whole process.
     */
    INSTANCE();

    private  String[] senders;

    public void setSenders(String... senders)
    {
        // Stored without copying. Calling with no arguments yields an empty array, not null, so
        // SmsReceiver then matches nobody.
        this.senders = senders;
    }

    /**
     * Returns the registered sender numbers.
     * @return array of sender numbers, or null if none were set
     */
    public String[] getSenders()
    {
        return senders;
    }
}
