/*
 * Defines the Room database holding the location, module, module content and media tables at
 * schema version 9, with Date columns stored through Converters. getInstance builds one shared
 * instance on first use and returns it afterwards, and the DAOs are reached through it. execute
 * sends work to a cached thread pool kept beside the database.
 */
package imagina.imaginaconnect.controllers.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import imagina.imaginaconnect.models.entities.Media
import imagina.imaginaconnect.models.entities.location.LocationObject
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent

import java.util.concurrent.Executors

/**
 * Name of the database file; changing it makes the app open a new, empty file.
 */
private const val DB_NAME = "ImaginaDB"

@Database(entities = [LocationObject::class, Module::class, ModuleContent::class, Media::class], version = 9)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun locationDao(): LocationDao
    abstract fun moduleDao(): ModuleDao
    abstract fun moduleContentDao(): ModuleContentDao
    abstract fun mediaDao(): MediaDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        private val EXECUTOR = Executors.newCachedThreadPool()

        /**
         * Adds nullable columns to each table, so rows kept from version 5 read back as null from
         * the DAO methods that return Float? or Boolean?.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE location ADD COLUMN location_api_version REAL")
                database.execSQL("ALTER TABLE location ADD COLUMN is_development_data INTEGER")

                database.execSQL("ALTER TABLE module ADD COLUMN module_api_version REAL")
                database.execSQL("ALTER TABLE module ADD COLUMN is_development_data INTEGER")

                database.execSQL("ALTER TABLE module_content ADD COLUMN module_content_api_version REAL")
                database.execSQL("ALTER TABLE module_content ADD COLUMN is_development_data INTEGER")
            }
        }

        @JvmStatic
        fun getInstance(context: Context): AppDatabase {
            // The whole check-and-build runs under the lock, so two threads calling at once cannot
            // build two databases.
            return synchronized(this) {
                var instance = INSTANCE
                if (instance == null) {
                    // Only 5 to 6 has a migration; any other upgrade, such as 6 to 9, drops and
                    // rebuilds the tables, losing stored data. Queries are also allowed on the
                    // main thread.
                    instance = Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        DB_NAME
                    )
                        .addMigrations(MIGRATION_5_6)
                        .allowMainThreadQueries()
                        .fallbackToDestructiveMigration()
                        .build()

                    INSTANCE = instance
                }
                instance
            }
        }

        @JvmStatic
        fun execute(runnable: Runnable) {
            // Calls share one pooled executor, so runnables from separate calls are not ordered and
            // may run at the same time.
            EXECUTOR.execute(runnable)
        }
    }
}
