/*
 * Builds a tree-based adapter for one declared type from a user object that is a JsonSerializer, a
 * JsonDeserializer or both. The TypeToken is matched by exact type, by raw type or by subtype, and
 * a TreeTypeAdapter is returned only on a match.
 */
package com.google.gson;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.bind.TreeTypeAdapter;
import com.google.gson.reflect.TypeToken;

class TreeTypeAdapter$SingleTypeFactory implements TypeAdapterFactory {
  private final TypeToken exactType;
  private final boolean matchRawType;
  private final Class hierarchyType;
  private final JsonSerializer serializer;
  private final JsonDeserializer deserializer;

  TreeTypeAdapter$SingleTypeFactory(Object typeAdapter, TypeToken exactType, boolean matchRawType, Class hierarchyType) {
    this.serializer = (typeAdapter instanceof JsonSerializer ? (JsonSerializer)typeAdapter : null);
    this.deserializer = (typeAdapter instanceof JsonDeserializer ? (JsonDeserializer)typeAdapter : null);
    // At least one role must be present, so the adapter always has a serializer or a deserializer.
    $Gson$Preconditions.checkArgument((this.serializer != null) || (this.deserializer != null));
    this.exactType = exactType;
    this.matchRawType = matchRawType;
    this.hierarchyType = hierarchyType;
  }

  @Override
  public TypeAdapter create(Gson gson, TypeToken type) {
    // Without exactType, subclasses match: hierarchyType Number accepts Integer. With
    // matchRawType, a raw exactType List also accepts List<String>, because its raw type is List.
    boolean matches = this.exactType != null ? (this.exactType.equals(type)) || (this.matchRawType) && (this.exactType.getType() == type.getRawType()) : this.hierarchyType.isAssignableFrom(type.getRawType());

    return matches ? new TreeTypeAdapter(this.serializer, this.deserializer, gson, type, this) : null;
  }
}
