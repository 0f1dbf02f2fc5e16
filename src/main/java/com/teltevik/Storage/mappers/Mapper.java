/*
 * Two-way conversion between a domain type and its row model.
 */
package com.teltevik.Storage.mappers;

public abstract class Mapper<DomainModel,DbModel> {
    public abstract DomainModel fromDao(DbModel dao);
    public abstract DbModel toDao(DomainModel domainModel);
}
