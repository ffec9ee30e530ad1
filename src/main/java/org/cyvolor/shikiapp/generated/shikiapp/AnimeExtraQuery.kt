/*
 * Holds the typed result of the extra anime query as nested data classes that mirror the response
 * shape. Every top-level list is nullable, and the mappers turn roles and relations into list
 * items for the details screen.
 */
package org.cyvolor.shikiapp.generated.shikiapp

/** The result of the extra anime query (roles, relations, chronology and the statistics). */
class AnimeExtraQuery {
    class Data {
        data class Anime(
            val characterRoles: List<CharacterRole>?,
            val personRoles: List<PersonRole>?,
            val related: List<Related>?,
            val chronology: List<Chronology>?,
            val scoresStats: List<ScoresStat>?,
            val statusesStats: List<StatusesStat>?,
        ) {
            /**
             * toBasicContent keeps only the character's id, title and poster; rolesRu is dropped.
             */
            data class CharacterRole(val rolesRu: List<String>, val character: Character) {
                data class Character(val id: String, val name: String, val russian: String?, val poster: Poster?)
            }

            /**
             * toContent joins rolesRu into the item's season text.
             */
            data class PersonRole(val rolesRu: List<String>, val person: Person) {
                data class Person(val id: String, val name: String, val russian: String?, val poster: Poster?)
            }

            /**
             * anime is null when the relation points at something other than an anime; the mapper
             * then yields an empty id, title and poster.
             */
            data class Related(val relationText: String, val anime: Anime?) {
                data class Anime(
                    val id: String,
                    val name: String,
                    val russian: String?,
                    val kind: AnimeKindEnum?,
                    val airedOn: IncompleteDate?,
                    val score: Double?,
                    val status: AnimeStatusEnum?,
                    val poster: Poster?,
                )
            }

            /**
             * Has the same fields as Related.Anime, but comes as a flat list without a relation
             * text.
             */
            data class Chronology(
                val id: String,
                val name: String,
                val russian: String?,
                val kind: AnimeKindEnum?,
                val airedOn: IncompleteDate?,
                val score: Double?,
                val status: AnimeStatusEnum?,
                val poster: Poster?,
            )

            data class ScoresStat(val score: Int, val count: Int)
            data class StatusesStat(val status: UserRateStatusEnum, val count: Int)
        }
    }
}
