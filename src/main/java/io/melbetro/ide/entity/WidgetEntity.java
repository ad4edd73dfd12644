package io.melbetro.ide.entity;

import io.melbetro.ide.constant.WidgetType;

import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Stored form of a {@link io.melbetro.ide.model.Widget}, with the same fields.
 */
@Entity
@Data
public class WidgetEntity {

  @Id
  @GeneratedValue
  private Long id;

  private Long portletId;

  @Lob
  private String html;

  @Lob
  private String css;

  @Lob
  private String js;

  private Long creatorId;

  private Long modifierId;

  private LocalDateTime modifiedDate;

  private LocalDateTime createdDate;

  // Plain text: H2 takes no native enum of a type with no constants yet
  @Enumerated(EnumType.STRING)
  @Column(columnDefinition = "varchar(64)")
  private WidgetType type;

  @ElementCollection(fetch = FetchType.EAGER)
  private Map<String, String> properties = new HashMap<>();

}
