/*
 * Reads Title records through an injected Spring HibernateTemplate, which must be set through the
 * setter before any query runs. getTitleList loads every Title, while find looks one up by its
 * title value and throws TitleNotFoundException when nothing matches.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.account.Title;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class TitleDAOHibernate implements TitleDAO {
	 @SuppressWarnings("unchecked")
	public List getTitleList() throws DataAccessException {
		List list = hibernateTemplate.loadAll(Title.class);
        return list;
	}
	 public HibernateTemplate getHibernateTemplate() {
			return hibernateTemplate;
		}
		public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
			this.hibernateTemplate = hibernateTemplate;
		}
		private HibernateTemplate hibernateTemplate;

		@SuppressWarnings("unchecked")
		public Title find(String titleName) throws DataAccessException, TitleNotFoundException {
			String[] tokens = {
					titleName
			};
			
		 List<Title> list =  hibernateTemplate.find(
		 	       "from Title Title where Title.title = ?", tokens);
		 	if (list.size() <= 0 ) {
		 		throw new TitleNotFoundException("Title not found " + titleName);
		 	}
		 	// When several rows share the title, the first one in the list is returned, and the
		 	// query sets no ordering.
		 	Title title = list.get(0);
		 	return title;
		}

}
