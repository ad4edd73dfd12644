package io.melbetro.ide.model;

import io.melbetro.ide.constant.WidgetType;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates accessors, equals/hashCode and both constructors. The all-args constructor
 * follows field declaration order, so reordering fields changes its parameter order.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Widget {

  protected Long          id;

  /**
   * PortletId associated to the widget
   */
  protected Long          portletId;

  private String          html;

  private String          css;

  private String          js;

  /**
   * User identifier of the creator
   */
  protected Long          creatorId;

  /**
   * User identifier of the last editor
   */
  protected Long          modifierId;

  /**
   * Last modification date
   */
  protected LocalDateTime modifiedDate;

  /**
   * Created date
   */
  protected LocalDateTime createdDate;

  /**
   * Widget specific type
   */
  protected WidgetType    type;

  /**
   * Extra information can be attached to a Widget
   */
  private Map<String, String> properties;

}
