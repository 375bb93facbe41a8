/*
 * A concrete subclass with no members of its own; all behaviour comes from
 * AbstractAuthorisationService.
 */
package org.renvivel.ohs.dal.user;

public class AuthorisationServiceImpl extends AbstractAuthorisationService {

}
