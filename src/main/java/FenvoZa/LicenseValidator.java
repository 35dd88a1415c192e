package FenvoZa;

/**
 * Stand-in for the product's licence check. No licence key is made for this build and no setting
 * passes it: it always refuses, so the licence is reported inactive.
 */
class LicenseValidator
{
    static boolean validate(String[] providerName, boolean[] isSubscription, boolean[] isTrial, int[] remainingDays)
    {
        return false;
    }
}
