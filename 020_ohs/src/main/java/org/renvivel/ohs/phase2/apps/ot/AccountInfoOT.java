/*
 * Wraps an Account for AccountInfoInterface and copies its role names into a set once, in the
 * constructor. Identity, activation and password reads go straight to the account. Role checks
 * compare the cached set against role names that OTAppConfig supplies at call time.
 */
package org.renvivel.ohs.phase2.apps.ot;

import java.util.HashSet;
import java.util.Set;

import org.renvivel.ohs.dfs.phase2.AccountInfoInterface;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Role;

public class AccountInfoOT implements AccountInfoInterface {
    private Account account;
    /**
     * Snapshot of role names taken in the constructor; later changes to the account's roles are
     * not seen here.
     */
    private Set<String> accountRoleNames;
    
    /** Creates a new instance of AccountInfoOT */
    public AccountInfoOT(Account account) {  
        this.account = account;
        // A set is used, so roles sharing a name collapse into one entry.
        accountRoleNames = new HashSet<String>();
        Set<Role> roles = account.getAccountRoles();
        for (Role role : roles) {
            accountRoleNames.add(role.getRoleName());
        }
    }
    
    public Integer getAccountId() {
        return account.getId();
    }
    
    public Boolean getActivated() {
        return account.isActivated();
    }
    
    /**
     * Reads the operations role name from OTAppConfig on every call, so a changed configuration
     * takes effect without rebuilding this object.
     */
    public Boolean getOperations() {
    	String operationsRoleName = OTAppConfig.getAppConfig().getOperationsRoleName();
        
        Boolean isOp = false;
        
        if(accountRoleNames.contains(operationsRoleName)) {
            isOp = true;
        }
         
        return isOp;
    }
    
    public Boolean getUsdRole() {
    	String usdRoleName = OTAppConfig.getAppConfig().getUsdRoleName();
        
        Boolean isOp = false;
        
        if(accountRoleNames.contains(usdRoleName)) {
            isOp = true;
        }
         
        return isOp;
    }
    
    public String getPasswd() {
        return account.getPasswd();
    }
    
    public String getUsername() {
        return account.getUsername();
    }
    public void setPasswd(String passwd) {
        
    }
    
    /**
     * Static and independent of any account: returns the configured operations, USD and sci-ops
     * role names in that fixed order.
     */
    public static String[] getRoles(){
    	String operations = OTAppConfig.getAppConfig().getOperationsRoleName();
    	String usdRoleName = OTAppConfig.getAppConfig().getUsdRoleName();
    	String sciOpsRoleName = OTAppConfig.getAppConfig().getSciOpsRoleName();
    	String[] roles = {operations, usdRoleName, sciOpsRoleName};
    	return roles;
    }
    
    public Boolean hasRole(String roleName){
    	return accountRoleNames.contains(roleName);
    }

    /**
     * Hands out the internal set itself, so a caller that modifies it also changes what hasRole
     * and the role getters report.
     */
    public Set<String> getAccountRoleNames() {
        return accountRoleNames;
    }
}
