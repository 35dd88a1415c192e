/*
 * Builds a small JSON text describing the current license by calling LicenseValidator.validate
 * with one-element arrays as out-parameters. It then derives a license type and an optional
 * expiration date from what the validator filled in.
 */
package FenvoZa;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class LicenseInfo
{
    
    public static String getLicenseJson() 
    {
        boolean isActive = false;
        // These single-element arrays are filled in by the validator; if it throws, these defaults
        // remain.
        int[] remainingDays = new int[]{ -1 };
        String[] providerName = new String[]{ "" };
        boolean[] isSubscription = new boolean[] { false };
        boolean[] isTrial = new boolean[] { false };
        
        try
        {
            // Any exception leaves isActive false, so only the active field is written.
            isActive = LicenseValidator.validate(providerName, isSubscription, isTrial, remainingDays);
        }
        catch (Exception e)
        {
            // Ignored - assume inactive
        }

        StringBuilder json = new StringBuilder();
        json.append("{\n");
        
        if (isActive)
        {
            String licenseType = null;
            LocalDate expirationDate = null;
            
            // Calculate expiration date
            if (remainingDays[0] > 0)
            {
                LocalDate today = LocalDate.now();
                // Remaining days 30 gives a date thirty days after today.
                expirationDate = today.plusDays(remainingDays[0]);
            }
            
            if (isTrial[0])
            {
                licenseType = "Trial";
                // Trials still get a date when days are zero or negative, so -3 yields a date
                // three days ago.
                if (remainingDays[0] <= 0)
                {
                    LocalDate today = LocalDate.now();
                    expirationDate = today.plusDays(remainingDays[0]);
                }
            }
            else if (PlatformUtils.matches(providerName[0], "ENTERPRISE", true))
            {
                licenseType = "Enterprise";
            }
            else if (PlatformUtils.matches(providerName[0], "DEVELOPER", true))
            {
                licenseType = "Developer";
            }
            else
            {
                licenseType = "Standard";
            }
            
            json.append("  \"active\": ").append(isActive).append(",\n");
            // Non-trial licenses without positive remaining days omit this field entirely.
            if (expirationDate != null)
            {
                json.append("  \"expiration_date\": \"").append(expirationDate.format(DateTimeFormatter.ISO_LOCAL_DATE)).append("\",\n");
            }
            // Written last, without a trailing comma, so the object stays valid JSON.
            json.append("  \"license_type\": \"").append(licenseType).append("\"\n");
        }
        else
        {
            json.append("  \"active\": ").append(isActive).append("\n");
        }
        
        json.append("}");
        return json.toString();
    }
    
}
