package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Media;

/**
 * Provides Media DAO services.
 */
public interface MediaDAO {
    /**
     * Gets a list of Media objects which reflects all the medias registered.
     * 
     * @throws DAOException
     *             - in case that the underlying persistence layer failed to read or write to the persistence storage
     * @return a List containing Media objects. If no Media objects were found, an empty List is returned.
     */
    List<Media> findAll() throws DAOException;

    /**
     * Persist the Media
     * 
     * @param media
     *            - the Media
     * @throws DAOException
     *             - in case that the underlying persistence layer failed to read or write to the persistence storage
     */
    void saveOrUpdate(Media media) throws DAOException;

    /**
     * Finds a Media based on a media name.
     * 
     * @param mediaName
     *            the media name.
     * @return The Media
     * @throws DAOException
     *             - in case that the underlying persistence layer failed to read or write to the persistence storage
     */
    Media find(String mediaName) throws DAOException;

    /**
     * Removes the given media from persistent storage.
     */
    void delete(Media media) throws DAOException;

    /**
     * Writes changes to an existing media. Use saveOrUpdate when the media may not yet be
     * persisted.
     */
    void update(Media media) throws DAOException;

}
