/*
 * Converts one value of a source type into a destination type.
 */
package com.lanbetix.pda.CollectionUtils;

public interface IMapper<SourceType, DestType>
    {
        DestType map(SourceType source);

    }
