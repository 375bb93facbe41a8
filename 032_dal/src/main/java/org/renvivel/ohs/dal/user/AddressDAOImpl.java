/*
 * Looks up Address records through named queries on the Hibernate template, and upper-cases the
 * text arguments of the matching lookups before binding them. The write operations of AddressDAO
 * come from HibernateDAO<Address>, since this class declares none. Each lookup logs any
 * DataAccessException and rethrows it as a DAOException. findPrimaryKey returns -1 when nothing
 * matches, while the record lookups return null.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Address;
import org.springframework.dao.DataAccessException;

public class AddressDAOImpl extends HibernateDAO<Address> implements AddressDAO
{
    private static Logger stdlog_ = Logger.getLogger(AddressDAOImpl.class);

    /**
     * The no args constructor
     */
    public AddressDAOImpl()
    {
        ;
    }

    /**
     * Find the address from the database by its primary key.
     * <p/>
     *
     * @param key Integer
     * @return Address The AddressRecord corresponding to the primary key supplied
     * @throws DAOException DAOException
     */
    public Address findByPrimaryKey(Integer key) throws DAOException
    {
        try
        {
            Address address = null;
            // The key is bound as the query's single positional parameter; if several rows come
            // back, only the first is used.
            List<Address> l = getHibernateTemplate().findByNamedQuery("findAddressByPrimaryKey", key);
            if (l.size() > 0)
            {
                address = l.get(0);
            }
            return address;
        }
        catch (DataAccessException e)
        {
            stdlog_.error(e);
            throw new DAOException(e);
        }
    }

    public Integer findPrimaryKey(Address address) throws DAOException
    {
        Object[] params = new Object[4];

        // Parameter order must follow the placeholders of findAddressPrimaryKey: street, post
        // code, country id, city. Text is upper-cased first, so "High St" is bound as "HIGH ST". A
        // null street, post code, country or city throws NullPointerException before the try
        // block, so that failure is not wrapped in DAOException.
        params[0] = address.getStreetName().toUpperCase();
        params[1] = address.getPostCode().toUpperCase();
        params[2] = address.getCountry().getId();
        params[3] = address.getCity().toUpperCase();

        try
        {
            // -1 is the "not found" value, so callers must test for -1 rather than null.
            Integer primaryKey = new Integer(-1);
            List<Integer> l = getHibernateTemplate().findByNamedQuery("findAddressPrimaryKey", params);
            if (l.size() > 0)
            {
                primaryKey = l.get(0);
            }
            return primaryKey;
        }
        catch (DataAccessException e)
        {
            stdlog_.error(e);
            throw new DAOException(e);
        }
    }

    public List<Address> findAll() throws DAOException
    {
        try
        {
            List<Address> l = getHibernateTemplate().findByNamedQuery("findAddresses");
            return l;
        }
        catch (DataAccessException e)
        {
            stdlog_.error(e);
            throw new DAOException(e);
        }
    }

    public Address findAddressByStreetPostCodeCity(String street, String postCode, String city) throws DAOException
    {
        try
        {
            Address address = null;

            // Binds the same upper-cased fields as findPrimaryKey but leaves out country, so a
            // match can come from any country. The first row is returned and null when there are
            // none.
            Object[] params = new Object[3];
            params[0] = street.toUpperCase();
            params[1] = postCode.toUpperCase();
            params[2] = city.toUpperCase();

            List<Address> addressList = (List<Address>) getHibernateTemplate().findByNamedQuery("findAddressByStreetPostCodeCity", params);
            if (addressList != null && addressList.size() > 0)
            {
                address = addressList.get(0);
            }
            return address;

        }
        catch (DataAccessException e)
        {
            stdlog_.error(e);
            throw new DAOException(e);
        }

    }

}
