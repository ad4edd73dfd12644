/*
 * Spring Data repository for widget entities keyed by Long, with lookups by portlet id.
 */
package io.melbetro.ide.dao;

import io.melbetro.ide.entity.WidgetEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface WidgetDAO extends JpaRepository<WidgetEntity, Long> {

  /**
   * Spring Data derives this query from the method name.
   */
  boolean existsByPortletId(Long portletId);

  /**
   * Returns null when nothing matches; several matches throw an exception.
   */
  WidgetEntity findByPortletId(long portletId);

}
