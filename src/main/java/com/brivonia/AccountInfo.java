/*
 * Holds one shared, lazily created instance that caches the device's account authenticator
 * descriptions and maps an account type to its icon. Initialize must run before GetIconDrawable,
 * because the lookup iterates the cached array. The icon comes from the authenticator package's
 * own resources, with that package's application icon as a fallback.
 */
package com.brivonia;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.drawable.Drawable;

public class AccountInfo 
{
   /**
    * Null until Initialize fills it.
    */
   AuthenticatorDescription[] mAccountTypes;
   
   private static AccountInfo mInstance;
   
   public static AccountInfo Info()
   {
      // Created on the first call; every later call returns the same object.
      if(mInstance == null)
      {
         mInstance = new AccountInfo();
      }
      
      return mInstance;
   }
   
   public void Initialize(Context context)
   {
      mAccountTypes = AccountManager.get(context).getAuthenticatorTypes();
   }
   
   public Drawable GetIconDrawable(Context context, String accountType)
   {
      // Linear scan in which the first description with a matching type wins; if nothing matches,
      // the method returns null.
      for(AuthenticatorDescription desc : mAccountTypes)
      {
         if(desc.type.equals(accountType) == true)
         {
            Drawable iconDrawable = null;
            PackageManager pk = context.getPackageManager();
            try 
            {
               Resources resources = pk.getResourcesForApplication(desc.packageName);
               // smallIconId is resolved against the authenticator package's resources, not this
               // app's.
               iconDrawable = resources.getDrawable(desc.smallIconId);
            } 
            catch(NotFoundException e1) 
            {
               e1.printStackTrace();
               // Only a missing drawable resource falls back to the whole application icon. A
               // missing package, caught by the outer NameNotFoundException, leaves the result
               // null.
               try 
               {
                  iconDrawable = pk.getApplicationIcon(desc.packageName);
               } 
               catch (NameNotFoundException e) 
               {
                  e.printStackTrace();
               }
            } 
            catch (NameNotFoundException e2) 
            {
               e2.printStackTrace();
            } 
            
            // Returns the matching entry's icon, which is null if both lookups failed.
            return iconDrawable;
         }
      }
      
      return null;
   }
}
