// Seeds parse-server: the users of the REST API stand-in's data file (same username and password,
// their username as name), the class of the `info` row that services.sh inserts, and the `Instagram`
// class's originalpostid (Snaps queries it: on PostgreSQL a query naming a field the class lacks finds nothing).
const fs = require('fs');
const path = require('path');

const config = require('./config.json');
const users = JSON.parse(fs.readFileSync(path.join(__dirname, '..', 'stubs', 'rest-api.json'), 'utf8')).users;
const headers = { 'X-Parse-Application-Id': config.appId, 'X-Parse-Master-Key': config.masterKey, 'Content-Type': 'application/json' };

async function post(url, body, method = 'POST') {
  const res = await fetch(config.serverURL + url, { method, headers, body: JSON.stringify(body) });
  const json = await res.json();
  // 202: the username is taken, 103: the class exists, 255: the field exists; each means an earlier seed or use did it.
  if (!res.ok && ![202, 103, 255].includes(json.code)) throw new Error(`${url}: ${JSON.stringify(json)}`);
}

(async () => {
  for (const u of users) await post('/users', { username: u.username, password: u.password, name: u.username });
  await post('/schemas/info', {
    className: 'info',
    fields: { price: { type: 'String' }, shipping: { type: 'String' }, printdescription: { type: 'String' } },
  });
  const instagram = { className: 'Instagram', fields: { originalpostid: { type: 'String' } } };
  await post('/schemas/Instagram', instagram);
  await post('/schemas/Instagram', instagram, 'PUT');
})().catch(e => { console.error(e.message); process.exit(1); });
